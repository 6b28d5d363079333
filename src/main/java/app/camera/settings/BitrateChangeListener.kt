package app.camera.settings

import androidx.preference.Preference

import pl.seltavan.config.prefs.BitratePreference

// Forwards the newly chosen value to the bitrate preference.
class BitrateChangeListener(
  private val preference: BitratePreference?,
  private val kind: Int
) : Preference.OnPreferenceChangeListener {
  /**
   * Both kinds do the same thing. A null or non-String newValue makes the cast throw.
   */
  override fun onPreferenceChange(pref: Preference?, newValue: Any?): Boolean {
    when (kind) {
      0 -> {
        preference?.Z(newValue as String)
      }

      else -> {
        preference?.Z(newValue as String)
      }
    }
    return true // update the state of the preference.
  }
}
