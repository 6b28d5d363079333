package app.binding

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import app.analytics.AnalyticsLogger
import app.capture.MediaStoreUtils
import app.util.device.PermissionChecker
import pl.seltavan.OverlayFragment
import pl.seltavan.R
import pl.seltavan.visuals.ShutterButton

/**
 * mode 0 handles the shutter-side action; any other mode opens the latest capture in a gallery.
 */
class OverlayClickListener(
    val fragment: OverlayFragment,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val f = fragment
                // Below API 29 this branch only asks for storage permissions and does nothing else
                // on the same click.
                if (Build.VERSION.SDK_INT < 29) {
                    f.permissionLauncher.launch(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"))
                } else {
                    // The clicked view must be a ShutterButton; any other view, or null, throws
                    // ClassCastException.
                    val button = v as ShutterButton
                    f.getRecordingSession().execute(ApiResultHandler(button, f, 0))
                }
            }
            else -> {
                val f = fragment

                // Below API 29, a missing read permission is reported the same way as having no
                // photo at all.
                if (Build.VERSION.SDK_INT < 29) {
                    if (!PermissionChecker.hasPermission(f.context, "android.permission.READ_EXTERNAL_STORAGE")) {
                        Toast.makeText(f.requireContext(), R.string.latest_photo_not_found, Toast.LENGTH_SHORT).show()
                        return
                    }
                }

                val uri = MediaStoreUtils.findLatestUri(f.requireContext())
                if (uri != null) {
                    Timber.d("got latest media uri: $uri")
                    val optional = MediaStoreUtils.openInGallery(f.requireContext(), uri)
                    // A gallery-open event is logged only when c() passes; otherwise the user gets
                    // a toast.
                    if (optional.c()) {
                        AnalyticsLogger.instance.logGalleryOpen(optional.a() as Intent)
                    } else {
                        Toast.makeText(f.requireContext(), R.string.gallery_not_available, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(f.requireContext(), R.string.latest_photo_not_found, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
