/*
 * Fills a Bundle with surface type 4 and the WaveformType matching the stored preference string,
 * using luma-tinted when unset and Luma for any unknown string.
 */
package scope

import android.os.Bundle
import app.render.WaveformGpu.WaveformType

class WaveformSettingAction(
  private val fragment: ScopeFragment
) : (Bundle) -> Unit {

  override fun invoke(t: Bundle) {
    with(t) {
      putInt("SURFACE_TYPE", 4)
      putSerializable("WAVEFORM_TYPE", when (fragment.preferences.prefs.getString("pref_scope_waveform_type", "luma-tinted")) {
        "rgb" -> WaveformType.RGB
        "luma-tinted" -> WaveformType.LumaTinted
        "luma" -> WaveformType.Luma
        else -> WaveformType.Luma
      })
    }
  }
}
