/*
 * Drives TvConfigureActivity under Robolectric with the television qualifier and checks that its
 * Leanback settings panels show and store the right values. Each test builds the activity and
 * idles the main looper so fragment transactions finish. It then finds the single
 * LeanbackPreferenceCallbacks fragment and reads whichever fragment sits in its preference
 * container after each click. One test walks the main list, the bitrate panel and About. The other
 * opens the first USB device entry and checks that a camera setting lands in that camera's own
 * CameraPreferences and not in the default shared preferences.
 */
package pl.seltavan.tv

import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import app.camera.settings.CameraPreferences
import app.listeners.UsbCameraPreferenceFragment
import app.listeners.LeanbackPreferenceCallbacks
import app.listeners.MainSettingsFragment
import app.settings.dialog.BitrateDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.BoundUsbService
import pl.seltavan.R
import pl.seltavan.config.prefs.BitratePreference
import pl.seltavan.config.prefs.FPSPreference
import pl.seltavan.config.prefs.SingleChoicePreference
import pl.seltavan.tv.prefs.LeanbackAboutFragment
import stubs.media.PhoneEncoders

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvConfigureActivityTest {

    // J37: the TV settings open on the Leanback list; the bitrate panel stores the chosen Mbps,
    // and About shows the version.
    @Test
    fun tvSettingsOpenTheirPanelsAndStoreTheBitrate() {
        PhoneEncoders.install()
        BoundUsbService.start(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(TvConfigureActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<LeanbackPreferenceCallbacks>().single()
        // Re-read on each call, because every click swaps the fragment in this container and a
        // value cached once would point at the previous panel.
        fun panel() = settings.childFragmentManager.findFragmentById(R.id.settings_preference_fragment_container)

        val root = panel() as MainSettingsFragment
        val attachAction = root.findPreference<SingleChoicePreference>("pref_attach_action")!!
        // The attach-action choices on TV must not include start_vr, and -1 is the adapter's
        // answer for an entry it does not hold.
        assertEquals(-1, attachAction.adapter.getPosition("start_vr"))

        root.findPreference<BitratePreference>("pref_video_bitrate")!!.performClick()
        ShadowLooper.idleMainLooper()
        val bitrate = panel() as BitrateDialogFragment
        bitrate.requireView().findViewById<SwitchCompat>(R.id.auto_bitrate).isChecked = false
        bitrate.requireView().findViewById<SeekBar>(R.id.bitrate_seek).progress = 11
        // Read back with no looper idle in between, so the value must already be written when the
        // seek bar's progress changes; progress 11 is expected to store 12_000_000.
        assertEquals(12_000_000, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_video_bitrate", -1))

        settings.childFragmentManager.popBackStackImmediate()
        // About is found by its fragment class name among the children of each top-level entry;
        // every top-level entry must be a PreferenceGroup or the cast throws.
        val about = (0 until root.preferenceScreen.preferenceCount).asSequence()
            .map { root.preferenceScreen.getPreference(it) as androidx.preference.PreferenceGroup }
            .flatMap { group -> (0 until group.preferenceCount).map(group::getPreference) }
            .first { it.fragment == LeanbackAboutFragment::class.java.name }
        about.performClick()
        ShadowLooper.idleMainLooper()
        val text = (panel() as LeanbackAboutFragment).requireView().findViewById<TextView>(android.R.id.message).text
        // The label's own text is the failure message, so a mismatch shows what was displayed.
        assertTrue(text.toString(), text.contains("1.79-daydream"))
    }

    // J37: the TV camera screen keeps its choices in the camera's DeviceConfig row and lists the
    // frame rates of the selected mode.
    @Test
    fun tvCameraScreenStoresInTheCameraRow() {
        val api = BoundUsbService.connectCamera(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(TvConfigureActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val settings = activity.supportFragmentManager.fragments.filterIsInstance<LeanbackPreferenceCallbacks>().single()
        fun panel() = settings.childFragmentManager.findFragmentById(R.id.settings_preference_fragment_container)
        (panel() as MainSettingsFragment).findPreference<PreferenceGroup>("usb_devices")!!.getPreference(0).performClick()
        ShadowLooper.idleMainLooper()
        val camera = panel() as UsbCameraPreferenceFragment
        // A positive count shows the frame-rate list was filled from the selected mode.
        assertTrue(camera.findPreference<FPSPreference>("pref_fps")!!.adapter.count > 0)

        camera.findPreference<ListPreference>("pref_mjpeg_decoder_type")!!.value = "SW"
        val device = api.videoDevices.get()
        val deadline = System.currentTimeMillis() + 10_000
        // The camera row is written asynchronously, so it is polled every 10 ms for up to 10 s
        // before check fails.
        while (CameraPreferences(device.vendorId, device.productId).getString("pref_mjpeg_decoder_type", null) != "SW") {
            check(System.currentTimeMillis() < deadline) { "the camera's row was not written" }
            Thread.sleep(10)
        }
        // The value must not also appear in the app-wide default preferences.
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_mjpeg_decoder_type", null))
    }
}
