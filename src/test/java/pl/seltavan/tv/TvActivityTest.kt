package pl.seltavan.tv

import android.app.ActivityManager
import android.content.pm.ConfigurationInfo
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import app.capture.MediaStoreUtils
import app.usb.UsbDeviceError
import app.usb.UsbServiceApi
import pl.seltavan.jni.UVCException
import pl.seltavan.BoundUsbService
import stubs.media.MediaStoreStandIn
import stubs.usbcamera.SyntheticCamera
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvActivityTest {

    // J36: with the camera attached the TV screen shows its live view; the overlay hides after
    // 10 s and a D-pad press brings it back without reaching any view; the shutter takes a photo
    // and the settings button opens the TV settings.
    @Test
    fun liveViewAndOverlayShownByDpad() {
        val app = RuntimeEnvironment.getApplication()
        // A TV with OpenGL ES 3.0, which the live view needs.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        // The TV's shared storage with its media provider.
        MediaStoreStandIn.install(app)
        BoundUsbService.start(app)
        SyntheticCamera.attach(app)
        val activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        waitFor { activity.binding.surfaceView.visibility == View.VISIBLE }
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

        // Photo mode, then the shutter: the photo lands in MediaStore and the shutter is usable again.
        overlay.binding.modeBtn.isChecked = true
        overlay.binding.recordBtn.performClick()
        assertFalse(overlay.binding.recordBtn.isEnabled)
        waitFor { overlay.binding.recordBtn.isEnabled }
        assertNotNull(MediaStoreUtils.findLatestUri(app))

        overlay.binding.settingsBtn.performClick()
        assertEquals(TvConfigureActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    // A camera error shows the error prompt and the error dialog; UVC error -4 is not reported.
    @Test
    fun cameraErrorsAreReportedExceptUvcMinus4() {
        val app = RuntimeEnvironment.getApplication()
        val service = BoundUsbService.start(app)
        val activity = Robolectric.buildActivity(TvActivity::class.java).setup().get()
        val api = service.onBind(Intent()) as UsbServiceApi
        val device = SyntheticCamera.attach(app)

        activity.onUsbDeviceError(api, UsbDeviceError(device, UVCException("busy", -4)))
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("ErrorReport"))

        activity.onUsbDeviceError(api, UsbDeviceError(device, UVCException("io", -1)))
        ShadowLooper.idleMainLooper()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ErrorReport"))
        assertEquals(View.VISIBLE, activity.binding.noCameraLabel.visibility)
        assertEquals(View.GONE, activity.binding.surfaceView.visibility)
    }

    // With no camera a shutter press is ignored, and the shutter stays usable for when one is plugged in.
    @Test
    fun shutterWithoutCameraStaysEnabled() {
        BoundUsbService.start(RuntimeEnvironment.getApplication())
        val overlay = Robolectric.buildActivity(TvActivity::class.java).setup().get().overlayFragment
        overlay.binding.recordBtn.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(overlay.binding.recordBtn.isEnabled)
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }
}
