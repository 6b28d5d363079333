/*
 * A preference change listener whose behaviour depends on kind. Kinds 0 and 1 both clamp the
 * target BitratePreference to the newly chosen codec value. Any other kind enables the target
 * preference only when the new value is "SW". It returns true unconditionally, so every change is
 * stored.
 */
package app.camera.settings

import androidx.preference.Preference
import pl.seltavan.config.prefs.BitratePreference

internal class PreferenceChangeHandler(private val preference: Preference?, private val kind: Int): Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(pref: Preference, value: Any?): Boolean {
        when (kind) {
            0 -> {
                val bitratePreference = preference as BitratePreference?
                bitratePreference?.clampBitrateToCodec(value as String)
            }
            1 -> {
                val bitratePreference = preference as BitratePreference?
                bitratePreference?.clampBitrateToCodec(value as String)
            }
            else -> preference!!.isEnabled = value == "SW"
        }
        return true
    }

}
