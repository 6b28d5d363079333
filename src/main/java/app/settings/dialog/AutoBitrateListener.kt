package app.settings.dialog

import android.widget.CompoundButton
import pl.seltavan.R

/**
 * The automatic-bitrate switch of [BitrateDialogFragment]: on stores 0 (automatic) and disables
 * the slider; off stores the slider's value again and enables it.
 */
class AutoBitrateListener(private val fragment: BitrateDialogFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        with(fragment) {
            if (isChecked) {
                getPreference().setBitrate(BitrateDialogFragment.DEFAULT_VALUE)
                setControlsEnabled(false)
                binding.toggle.requestFocus()
            } else {
                bitrate = minBitrate + binding.seekBar.progress
                binding.titleText.text = getString(R.string.mbps_val, bitrate)
                getPreference().setBitrate(bitrate * 1000000)
                setControlsEnabled(true)
                binding.seekBar.requestFocus()
            }
        }
    }
}
