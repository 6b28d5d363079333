/*
 * Opens the current-device screen for the connected synthetic camera and checks that its format
 * summary shows YUY2. It then sets the MJPEG decoder to SW and polls the database row keyed by the
 * camera's vendor and product ids. The test passes once bit 0 of mjpegOptions is set, or fails
 * after 10 s.
 */
package pl.seltavan.config

import android.content.Intent
import android.os.Looper
import androidx.preference.ListPreference
import app.camera.settings.VideoPreferenceFragment
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.seltavan.BoundUsbService

@RunWith(RobolectricTestRunner::class)
class VideoPreferenceFragmentTest {
    // J29: the connected camera's screen lists its formats and stores a choice in its DeviceConfig row.
    @Test
    fun cameraScreenStoresTheDecoderChoiceInTheCameraRow() {
        val app = RuntimeEnvironment.getApplication()
        val api = BoundUsbService.connectCamera(app)

        val activity = Robolectric.buildActivity(ConfigureActivity::class.java,
            Intent(app, ConfigureActivity::class.java).setAction("action.CONFIGURE_CURRENT_DEVICE")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.findFragmentById(android.R.id.content) as VideoPreferenceFragment
        assertEquals("YUY2", screen.findPreference<androidx.preference.Preference>("pref_format")!!.summary)

        screen.findPreference<ListPreference>("pref_mjpeg_decoder_type")!!.value = "SW"

        val configs = ConfigDatabase.getInstance().configs()
        // The vendor and product ids of this device select the row to poll.
        val device = api.videoDevices.get()
        val deadline = System.currentTimeMillis() + 10_000
        // Each pass runs the query on the io scheduler and blocks on it. An error, such as no row
        // yet, maps to false, so the loop keeps polling.
        while (!configs.observeFrames(device.vendorId, device.productId).subscribeOn(Schedulers.io())
                .map { it.mjpegOptions and 1 != 0 }.onErrorReturnItem(false).blockingGet()) {
            // After the 10 s deadline, check throws IllegalStateException with this message.
            check(System.currentTimeMillis() < deadline) { "the camera's row was not written" }
            Thread.sleep(10)
        }
    }
}
