/*
 * Saves the spinner's chosen WaveformType to preferences and pushes it to the video stream reader.
 * The position indexes WaveformType.values(), so spinner order must match enum order, and the
 * string written is the one WaveformSettingAction reads back.
 */
package scope

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import app.render.WaveformGpu.WaveformType
import app.usb.UsbServiceApi

class WaveformSpinnerListener(
  private val fragment: ScopeFragment,
  private val dispatcher: UsbServiceApi
) : AdapterView.OnItemSelectedListener {

  override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // A position at or beyond the number of enum values throws ArrayIndexOutOfBoundsException.
    val waveformType = WaveformType.values()[position]
    val editor = fragment.preferences.prefs.edit()
    when (waveformType) {
      WaveformType.Luma -> editor.putString("pref_scope_waveform_type", "luma")
      WaveformType.LumaTinted -> editor.putString("pref_scope_waveform_type", "luma-tinted")
      WaveformType.RGB -> editor.putString("pref_scope_waveform_type", "rgb")
    }
    editor.apply()
    // Surface type 4 is the one WaveformSettingAction uses, and WaveformTypeAction fills in only
    // WAVEFORM_TYPE.
    dispatcher.videoStreamReader.updateParams(
      4,
      WaveformTypeAction(waveformType)
    )
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
  }

  class WaveformTypeAction(private val type: WaveformType) : (Bundle) -> Unit {
    override fun invoke(t: Bundle) {
      t.putSerializable("WAVEFORM_TYPE", type)
    }
  }
}
