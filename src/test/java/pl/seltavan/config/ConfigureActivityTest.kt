package pl.seltavan.config

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreference
import app.camera.settings.AppSettings
import app.camera.settings.SettingsFragment
import app.camera.settings.VideoPreferenceFragment
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.BoundUsbService
import pl.seltavan.R
import pl.seltavan.config.prefs.SingleChoicePreference

@RunWith(RobolectricTestRunner::class)
class ConfigureActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(action: String? = null, bind: Boolean = true): PreferenceFragmentCompat {
        if (bind) BoundUsbService.start(app)
        val activity = Robolectric.buildActivity(ConfigureActivity::class.java,
            Intent(app, ConfigureActivity::class.java).setAction(action)).setup().get()
        ShadowLooper.idleMainLooper()
        return activity.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
    }

    // J28: a switch of the settings screen is stored, read back by AppSettings and logged.
    @Test
    fun settingsSwitchIsStoredAndLogged() {
        val settings = open() as SettingsFragment
        settings.findPreference<SwitchPreference>("pref_debug_frames")!!.performClick()

        assertTrue(AppSettings(app).isDebugFramesEnabled)
        val event = FirebaseAnalytics.getInstance().loggedEvents.last()
        assertEquals("pref_debug_frames", event.first)
        assertEquals("true", event.second.getString("enabled"))
    }

    // J28: without VR the attach popup's rows are labelled by their own values, so the row picked
    // is what the summary then shows.
    @Test
    fun attachActionRowsMatchWhatIsStored() {
        val settings = open() as SettingsFragment
        val attachAction = settings.findPreference<SingleChoicePreference>("pref_attach_action")!!
        settings.scrollToPreference(attachAction)
        ShadowLooper.idleMainLooper()
        attachAction.performClick()
        val rows = shadowOf(app).latestPopupWindow.contentView as ListView
        val last = rows.adapter.getView(2, null, rows) as TextView
        rows.performItemClick(last, 2, 2)

        assertEquals("start_bg", AppSettings(app).prefs.getString("pref_attach_action", null))
        assertEquals(attachAction.summary, last.text)
    }

    // J31: action.CONFIGURE_AUDIO opens the audio sources, whose switches reach AppSettings.
    @Test
    fun audioActionOpensTheAudioSources() {
        val audio = open("action.CONFIGURE_AUDIO") as AudioConfigureFragment
        audio.findPreference<SwitchPreference>("pref_secondary_audio_enabled")!!.performClick()

        assertTrue(AppSettings(app).isSecondaryAudioEnabled)
    }

    // J29: the connected camera is listed by its names from the usb.db asset with its current mode, and opens its own screen.
    @Test
    fun connectedCameraIsListedAndOpensItsScreen() {
        BoundUsbService.connectCamera(app)
        val settings = open(bind = false) as SettingsFragment
        ShadowLooper.idleMainLooper()

        val camera = settings.findPreference<PreferenceGroup>("usb_devices")!!.getPreference(0)
        assertEquals("pid.codes Test PID", camera.title.toString())
        assertEquals(VideoPreferenceFragment::class.java.name, camera.fragment)
        // The mode is read from the database off the main thread.
        val deadline = System.currentTimeMillis() + 5_000
        while (camera.summary == app.getString(R.string.not_connected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        assertEquals("YUY2 640x480, 30 fps", camera.summary.toString())
    }
}
