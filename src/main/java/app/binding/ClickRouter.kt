/*
 * Dispatches each click by tag: tag 0 moves the receiver, a ViewPager2, forward one page, and any
 * other tag treats the receiver as a TVOverlayFragment.
 */
package app.binding

import android.os.Build
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import pl.seltavan.tv.TVOverlayFragment
import pl.seltavan.visuals.ShutterButton

// Click listener shared by several views; [tag] selects the action
internal class ClickRouter(private val receiver: Any, private val tag: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (tag) {
            0 -> { (receiver as ViewPager2).setCurrentItem((receiver as ViewPager2).getCurrentItem() + 1) }
            else -> {
                val fragment = receiver as TVOverlayFragment
                // Below API 29 the legacy read and write storage permissions are requested;
                // otherwise the clicked view must be a ShutterButton, or the cast throws
                // ClassCastException.
                if (Build.VERSION.SDK_INT < 29) {
                    fragment.storagePermissionLauncher.a(
                        arrayOf(
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                        )
                    )
                } else {
                    val button = v as ShutterButton
                    fragment.usbService().withService(u_2(button, fragment, 2))
                }
            }
        }
    }
}
