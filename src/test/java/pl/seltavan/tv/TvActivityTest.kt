package pl.seltavan.tv

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.BoundUsbService
import stubs.usbcamera.SyntheticCamera
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvActivityTest {

    // J36: with the camera attached the TV screen shows its live view; the overlay hides after
    // 10 s and a D-pad press brings it back without reaching any view.
    @Test
    fun liveViewAndOverlayShownByDpad() {
        val app = RuntimeEnvironment.getApplication()
        // A TV with OpenGL ES 3.0, which the live view needs.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        BoundUsbService.start(app)
        SyntheticCamera.attach(app)
        val activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.binding.surfaceView.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(activity.binding.noCameraLabel.text.toString(), View.VISIBLE, activity.binding.surfaceView.visibility)
        assertEquals(View.GONE, activity.binding.noCameraLabel.visibility)

        val overlay = activity.overlayFragment
        assertFalse(overlay.isOverlayHidden())
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertTrue(overlay.isOverlayHidden())

        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)))
        assertFalse(overlay.isOverlayHidden())
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        assertFalse(overlay.isOverlayHidden())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(overlay.isOverlayHidden())
    }
}
