/*
 * Shows a Leanback preference dialog where the user picks a video bitrate in whole Mbps with a
 * slider, or switches to automatic mode with a toggle. onCreate reads the dialog title and message
 * and works out the starting value, either from saved state or from the stored preference clamped
 * to the selected codec's bitrate range. onCreateView must run after it, since it reads codecInfo
 * and bitrateMbps. The view builds an OptionsPanel binding, sizes the slider from the codec range,
 * then wires the toggle and slider listeners, which write the preference in bits per second on
 * every change. The value 0 stands for automatic.
 */
package pl.seltavan.dialog

import android.media.MediaCodecInfo
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.leanback.preference.LeanbackPreferenceDialogFragmentCompat

import camera.OptionsPanel

import app.camera.settings.AppPreferences

import pl.seltavan.config.prefs.BitratePreference
import pl.seltavan.R

class BitratePreferenceDialog : LeanbackPreferenceDialogFragmentCompat() {

    companion object {
        /**
         * Bitrate value meaning automatic; when bitrateMbps holds it, the toggle is checked and
         * the manual controls are disabled.
         */
        const val NO_VALUE = 0
    }

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    /**
     * Capabilities of the codec chosen in AppPreferences; set in onCreate and read again in
     * onCreateView for the slider range.
     */
    private lateinit var codecInfo: MediaCodecInfo.CodecCapabilities
    /**
     * Slider bounds in whole Mbps, computed in onCreateView; the slider's progress is an offset
     * from minMbps.
     */
    private var minMbps = 0
    private var maxMbps = 0
    /**
     * Current choice in whole Mbps, or NO_VALUE; saved in onSaveInstanceState so a recreated
     * dialog keeps the slider position.
     */
    private var bitrateMbps = 0
    /**
     * Set in onCreateView; setControlsEnabled and the listeners must not run before that.
     */
    private lateinit var binding: OptionsPanel

    private val bitratePreference: BitratePreference
        get() = preference as BitratePreference

    /**
     * Greys out the slider and its labels but not the toggle, so the user can always leave
     * automatic mode.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        binding.run {
            slider.isEnabled = enabled
            rightIcon.isEnabled = enabled
            hintText.isEnabled = enabled
            leftIcon.isEnabled = enabled
            valueText.isEnabled = enabled
            labelText.isEnabled = enabled
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        preference.let {
            title = it.dialogTitle
            message = it.dialogMessage
        }

        val settings = AppPreferences(requireContext())
        codecInfo = settings.getVideoCodec().getCodecCapabilities()
        val maxRange = codecInfo.videoCapabilities.bitrateRange

        // Restored state wins over the preference; a bundle without the key yields 0, which is
        // NO_VALUE.
        bitrateMbps = savedInstanceState?.run {
            getInt("LeanbackBitratePreferenceDialog.bitrate")
        } ?: bitratePreference.bitrate.let {
            // The preference holds bits per second: 8_500_000 clamped into a 1_000_000..40_000_000
            // range stays 8_500_000 and becomes 8 Mbps by integer division. NO_VALUE skips the
            // clamp, which would otherwise lift it to the range's lower bound.
            if (it == NO_VALUE) it else maxRange.clamp(it) / 1_000_000
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Get the preferred dialog style from the theme and use the style to re-inflate
        // the dialog
        val typedValue = TypedValue()
        requireActivity().theme.resolveAttribute(R.attr.preferenceTheme, typedValue, true)
        val ta = typedValue.resourceId
        // resourceId is 0 when the attribute is absent or not a reference, so the Leanback overlay
        // is the fallback.
        val theme = if (ta == 0) R.style.PreferenceThemeOverlayLeanback else ta
        val themedInflater = inflater.cloneInContext(ContextThemeWrapper(context, theme))

        val view = themedInflater.inflate(
            R.layout.tv_bitrate_preference_fragment,
            container,
            false
        )

        // Looks up a required child view and fails with its resource name when it is missing
        fun <T : View> findRequiredView(id: Int): T =
            androidx.savedstate.a_2.c(view, id) as T?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        val toggle = findRequiredView<SwitchCompat>(R.id.auto_bitrate)
        val currentText = findRequiredView<TextView>(R.id.bitrate_current_tv)
        val highIcon = findRequiredView<ImageView>(R.id.bitrate_high_img)
        val highText = findRequiredView<TextView>(R.id.bitrate_high_tv)
        val lowIcon = findRequiredView<ImageView>(R.id.bitrate_low_img)
        val lowText = findRequiredView<TextView>(R.id.bitrate_low_tv)
        val seekBar = findRequiredView<SeekBar>(R.id.bitrate_seek)
        val titleView = findRequiredView<TextView>(R.id.decor_title)
        val titleContainer = findRequiredView<FrameLayout>(R.id.decor_title_container)
        val root = view as LinearLayout
        val messageView = findRequiredView<TextView>(android.R.id.message)
        // Arguments are positional, so their order must match OptionsPanel's constructor; the code
        // below reaches the controls only through these binding fields.
        binding = OptionsPanel(
            root,
            toggle,
            currentText,
            highIcon,
            highText,
            lowIcon,
            lowText,
            seekBar,
            titleView,
            titleContainer,
            root,
            messageView
        )

        if (!TextUtils.isEmpty(title)) {
            binding.minText.text = title
        }
        if (!TextUtils.isEmpty(message)) {
            binding.maxText.run {
                visibility = View.VISIBLE
                text = message
            }
        }

        // Focus goes to the toggle in automatic mode and to the slider otherwise, so D-pad
        // navigation starts on the control that is active.
        if (bitrateMbps == NO_VALUE) {
            binding.toggle.run {
                isChecked = true
                setControlsEnabled(false)
                requestFocus()
            }
        } else {
            binding.toggle.run {
                isChecked = false
                setControlsEnabled(true)
            }
            binding.slider.requestFocus()
        }

        val maxRange = codecInfo.videoCapabilities.bitrateRange
        // The lower bound is at least 1 Mbps: a codec minimum of 500_000 bps divides to 0 and is
        // raised to 1. An upper bound of 40_000_000 gives 40, so the slider spans 0..39.
        minMbps = maxOf(1, maxRange.lower / 1_000_000)
        maxMbps = maxRange.upper / 1_000_000
        binding.run {
            slider.max = maxMbps - minMbps
            // A value of 8 Mbps maps to progress 7 when minMbps is 1. With NO_VALUE the result is
            // negative, and ProgressBar clamps it to its minimum.
            slider.progress = bitrateMbps - minMbps
            labelText.text = getString(R.string.mbps_val, bitrateMbps)
            hintText.text = getString(R.string.mbps_val, minMbps)
            valueText.text = getString(R.string.mbps_val, maxMbps)
        }

        // Listeners are attached only after the initial check state and progress are set, so those
        // setup writes do not trigger a preference update.
        binding.toggle.setOnCheckedChangeListener { _, enabled ->
            if (enabled) {
                bitratePreference.setBitrate(NO_VALUE)
                setControlsEnabled(false)
                binding.toggle.requestFocus()
            } else {
                // Leaving automatic mode takes the slider's current position as the new bitrate
                // and stores it at once, without waiting for the slider to move.
                bitrateMbps = minMbps + binding.slider.progress
                binding.labelText.text = getString(R.string.mbps_val, bitrateMbps)
                bitratePreference.setBitrate(bitrateMbps * 1_000_000)
                setControlsEnabled(true)
                binding.slider.requestFocus()
            }
        }
        binding.slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Also runs for programmatic changes, since fromUser is ignored; each step converts
            // back to bits per second, so progress 7 with minMbps 1 stores 8_000_000.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                bitrateMbps = minMbps + progress
                binding.labelText.text = getString(R.string.mbps_val, bitrateMbps)
                bitratePreference.setBitrate(bitrateMbps * 1_000_000)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // no-op
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // no-op
            }
        })

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores Mbps, not bits per second, matching how onCreate reads it back.
        outState.putInt("LeanbackBitratePreferenceDialog.bitrate", bitrateMbps)
    }
}
