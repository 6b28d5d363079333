/*
 * Checks which screen the USB-attach trampoline starts for an attached camera. Each check goes
 * through routeAttach, which sends ACTION_USB_DEVICE_ATTACHED with the device and reads back the
 * intent the activity started. The single test changes the stored attach action and the shadowed
 * system state between checks, so their order sets each expected class. The VR feature stays on
 * after it is set, so the television case runs with the action reset to "default".
 */
package pl.seltavan

import android.app.UiModeManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.usbcamera.SyntheticCamera

@RunWith(RobolectricTestRunner::class)
class UsbDeepLinkActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Delivers USB_DEVICE_ATTACHED; returns the class the started intent names, after checking the device extra and that the trampoline finished. */
    private fun routeAttach(device: UsbDevice): String {
        val intent = Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device)
        // Only create() is driven, so the start and the finish asserted below must already have
        // happened in onCreate.
        val activity = Robolectric.buildActivity(UsbDeepLinkActivity::class.java, intent).create().get()
        // Reading nextStartedActivity takes the recorded intent off the shadow, so each call sees
        // only its own start.
        val started = shadowOf(activity).nextStartedActivity
        assertTrue(activity.isFinishing)
        assertEquals(device, started.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE))
        return started.component!!.className
    }

    /** J02: phone -> MainActivity; start_vr on a VR-ready phone -> VRActivity; television mode -> TvActivity. */
    @Test
    fun j02AttachedCameraOpensTheScreenForTheDevice() {
        val device = SyntheticCamera.attach(app)
        assertEquals("pl.seltavan.MainActivity", routeAttach(device))

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_attach_action", "start_vr").commit()
        // start_vr alone is not enough: without the VR feature the phone screen still opens.
        assertEquals("pl.seltavan.MainActivity", routeAttach(device))
        // The shadowed package manager now reports high-performance VR mode for the rest of the
        // test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE, true)
        assertEquals("pl.seltavan.vr.VRActivity", routeAttach(device))

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_attach_action", "default").commit()
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        assertEquals("pl.seltavan.tv.TvActivity", routeAttach(device))
    }
}
