package pl.seltavan.config.prefs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceFragmentCompat
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.R

/**
 * The phone settings list (R.xml.preferences) in an activity, to open one preference's dialog as
 * the settings screen does: with the preference key as argument and the list as target.
 */
class SettingsHost : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
    }

    companion object {
        fun start(): SettingsHost {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            activity.setTheme(R.style.Theme_App_Settings)
            val host = SettingsHost()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
            return host
        }
    }

    fun <T : DialogFragment> open(dialog: T, key: String): T {
        dialog.arguments = Bundle().apply { putString("key", key) }
        @Suppress("DEPRECATION")
        dialog.setTargetFragment(this, 0)
        dialog.show(parentFragmentManager, key)
        ShadowLooper.idleMainLooper()
        return dialog
    }
}
