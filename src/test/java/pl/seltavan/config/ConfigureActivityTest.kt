package pl.seltavan.config

import android.content.Intent
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.camera.settings.AppSettings
import app.camera.settings.SettingsFragment
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.BoundUsbService

@RunWith(RobolectricTestRunner::class)
class ConfigureActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(action: String? = null): PreferenceFragmentCompat {
        BoundUsbService.start(app)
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

    // J31: action.CONFIGURE_AUDIO opens the audio sources, whose switches reach AppSettings.
    @Test
    fun audioActionOpensTheAudioSources() {
        val audio = open("action.CONFIGURE_AUDIO") as AudioConfigureFragment
        audio.findPreference<SwitchPreference>("pref_secondary_audio_enabled")!!.performClick()

        assertTrue(AppSettings(app).isSecondaryAudioEnabled)
    }
}
