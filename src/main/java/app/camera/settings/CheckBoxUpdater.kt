/*
 * On n, casts the preference to CheckBoxPreference and calls Z(true) for every kind; a null or
 * non-checkbox preference makes the cast throw.
 */
package app.camera.settings

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference

class CheckBoxUpdater(
  private val preference: Preference?,
  private val kind: Int
): r1.a_2 {
  override fun n(permissions: Array<String>?) {
    when (kind) {
      0 -> {
        (preference as CheckBoxPreference).Z(true)
      }

      else -> {
        (preference as CheckBoxPreference).Z(true)
      }
    }
  }
}
