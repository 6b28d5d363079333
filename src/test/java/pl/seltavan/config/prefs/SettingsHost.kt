package pl.seltavan.config.prefs

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceFragmentCompat
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import pl.seltavan.R

/**
 * A settings list (R.xml.preferences unless told) in an activity, to open one preference's dialog
 * as the settings screens do: with the preference key as argument and the list as target.
 */
class SettingsHost : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(requireArguments().getInt("xml"))
    }

    companion object {
        fun start(xml: Int = R.xml.preferences): SettingsHost {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            activity.setTheme(R.style.Theme_App_Settings)
            val host = SettingsHost().apply { arguments = Bundle().apply { putInt("xml", xml) } }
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
