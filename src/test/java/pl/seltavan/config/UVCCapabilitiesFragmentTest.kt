package pl.seltavan.config

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.usb.UsbServiceApi
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.seltavan.BoundUsbService
import pl.seltavan.R
import stubs.usbcamera.SyntheticCamera

@RunWith(RobolectricTestRunner::class)
class UVCCapabilitiesFragmentTest {
    // J30: the connected camera's controls are marked from its camera terminal and processing unit bitmaps.
    @Test
    fun capabilitiesMarkTheControlsTheCameraHas() {
        val app = RuntimeEnvironment.getApplication()
        val service = BoundUsbService.start(app)
        val api = service.onBind(Intent(app, service.javaClass)) as UsbServiceApi
        api.requestPermission(SyntheticCamera.attach(app))
        val deadline = System.currentTimeMillis() + 10_000
        while (!api.videoDevices.isPresent) {
            check(System.currentTimeMillis() < deadline) { "the camera did not connect" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, UVCCapabilitiesFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.findViewById<View>(R.id.ct_zoom).isActivated)
        assertTrue(activity.findViewById<View>(R.id.pu_brightness).isActivated)
        assertFalse(activity.findViewById<View>(R.id.ct_privacy).isActivated)
        assertFalse(activity.findViewById<View>(R.id.pu_gamma).isActivated)
    }
}
