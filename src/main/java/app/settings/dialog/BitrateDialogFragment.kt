/*
 * Shows a leanback dialog for a bitrate preference: a toggle plus a seek bar over the current
 * video codec's supported bitrate range, in whole Mbps. onCreate fixes the starting value from
 * saved state or from the preference. onCreateView then binds the views, derives the slider bounds
 * and attaches the listeners. Each slider move writes the value back to the preference in bits per
 * second. A value of 0 (DEFAULT_VALUE) is shown with the toggle checked and the slider disabled.
 */
package app.settings.dialog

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
import androidx.viewbinding.ViewBindings
import pl.seltavan.R
import pl.seltavan.config.prefs.BitratePreference
import app.camera.settings.AppSettings
import app.ui.binding.SettingsPanelViews

class BitrateDialogFragment : LeanbackPreferenceDialogFragmentCompat() {

    /**
     * Copied from the preference in onCreate so onCreateView can show them; null or empty values
     * leave the layout's own text in place.
     */
    var title: CharSequence? = null
    var message: String? = null

    /**
     * Capabilities of the configured video codec, set in onCreate and read again in onCreateView
     * for the bitrate range, so onCreateView must not run first.
     */
    lateinit var codecInfo: MediaCodecInfo.CodecCapabilities
    /**
     * Current value in whole Mbps, or DEFAULT_VALUE; the slider updates it and onSaveInstanceState
     * stores it.
     */
    var bitrate = 0

    /**
     * Slider bounds in Mbps, filled in onCreateView; minBitrate is the value at progress 0.
     */
    var minBitrate = 0
    var maxBitrate = 0

    /**
     * Set in onCreateView; setControlsEnabled and both listeners use it, so they must not run
     * before the view exists.
     */
    lateinit var binding: SettingsPanelViews

    companion object {

        /**
         * Bitrate 0 is the case where the toggle starts checked and the slider starts disabled.
         */
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preference = getPreference()

        title = preference.dialogTitle
        message = preference.dialogMessage?.toString()

        val appSettings = AppSettings(requireContext())
        val videoSettings = appSettings.videoCodec
        codecInfo = videoSettings.getCodecCapabilities()

        // Codec bitrate range in bits per second, used below only to clamp the stored preference
        // value.
        val range = codecInfo.videoCapabilities.bitrateRange
        // Initialize the bitrate.
        bitrate = when {
            // Restore existing state.
            savedInstanceState != null -> {
                // Saved state takes precedence so a value moved on the slider survives a
                // configuration change; it is already in Mbps.
                savedInstanceState.getInt("LeanbackBitratePreferenceDialog.bitrate")
            }
            // No existing state, get initial value from the preference.
            else -> {
                val bitrate = getPreference().bitrate
                // A non-zero stored value is clamped and then integer-divided, e.g. 12,500,000 in
                // a 1,000,000..40,000,000 range gives 12, and 80,000,000 clamps to 40,000,000 and
                // gives 40.
                if (bitrate == DEFAULT_VALUE) {
                    DEFAULT_VALUE
                } else {
                    // Clamp the bitrate to the valid range and convert to Mbps.
                    range.clamp(bitrate) / 1000000
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val typedValue = TypedValue()
        // A resourceId of 0 means the activity theme does not set preferenceTheme, so the leanback
        // preference overlay is used instead.
        requireActivity().theme.resolveAttribute(R.attr.preferenceTheme, typedValue, true)
        val resourceId = typedValue.resourceId
        val themeResId = if (resourceId == 0) R.style.PreferenceThemeOverlayLeanback else resourceId
        val contextThemeWrapper = ContextThemeWrapper(
            activity, themeResId,
        )
        // Inflating through the cloned inflater applies that theme to every view in the dialog.
        val themeInflater = inflater.cloneInContext(contextThemeWrapper)
        val view = themeInflater.inflate(
            R.layout.tv_bitrate_preference_fragment,
            parent, false,
        )

        // Look up every required child; missingId holds the one that was not found.
        var missingId = R.id.auto_bitrate
        // The block returns null at the first absent id, leaving missingId naming it; a view of
        // the wrong type throws ClassCastException from its cast instead.
        val bound: SettingsPanelViews? = run {
            val toggle = ViewBindings.findChildViewById<View>(view, missingId) as SwitchCompat? ?: return@run null
            missingId = R.id.bitrate_current_tv
            val titleText = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run null
            missingId = R.id.bitrate_high_img
            val iconLeft = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run null
            missingId = R.id.bitrate_high_tv
            val valueText = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run null
            missingId = R.id.bitrate_low_img
            val iconRight = ViewBindings.findChildViewById<View>(view, missingId) as ImageView? ?: return@run null
            missingId = R.id.bitrate_low_tv
            val minText = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run null
            missingId = R.id.bitrate_seek
            val seekBar = ViewBindings.findChildViewById<View>(view, missingId) as SeekBar? ?: return@run null
            missingId = R.id.decor_title
            val maxText = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run null
            missingId = R.id.decor_title_container
            // decor_title_container is only checked for presence; it is not kept in the binding.
            ViewBindings.findChildViewById<View>(view, missingId) as FrameLayout? ?: return@run null
            // The layout root itself must be a LinearLayout, otherwise this cast throws.
            val root = view as LinearLayout
            missingId = android.R.id.message
            val footerText = ViewBindings.findChildViewById<View>(view, missingId) as TextView? ?: return@run null
            SettingsPanelViews(
                root, toggle, titleText, iconLeft, valueText,
                iconRight, minText, seekBar, maxText, footerText,
            )
        }
        if (bound == null) {
            // Turning the id into its resource name makes the exception name the missing view.
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        binding = bound

        if (!TextUtils.isEmpty(title)) {
            // maxText holds the decor_title view, so the dialog title is shown there.
            binding.maxText.text = title
        }
        if (!TextUtils.isEmpty(message)) {
            val textView = binding.footerText
            // The message view is made visible only when there is a message to show.
            textView.visibility = View.VISIBLE
            textView.text = message
        }

        // Initialize UI state and focus.
        if (bitrate == DEFAULT_VALUE) {
            binding.toggle.isChecked = true
            // While the toggle is checked, the slider and its labels are disabled; the toggle
            // itself stays usable.
            setControlsEnabled(false)

            // Since the seek bar is disabled, focus on the toggle.
            binding.toggle.requestFocus()
        } else {
            binding.toggle.isChecked = false
            setControlsEnabled(true)

            // Focus the seek bar.
            binding.seekBar.requestFocus()
        }

        val bitrateRange = codecInfo.videoCapabilities.bitrateRange
        // Bounds are whole Mbps with a floor of 1, e.g. a codec range of 64,000..40,000,000 gives
        // minBitrate 1 and maxBitrate 40.
        minBitrate = maxOf(1, bitrateRange.lower / 1000000)
        maxBitrate = bitrateRange.upper / 1000000

        with(binding.seekBar) {
            // Progress is offset by minBitrate, so with bounds 1..40 the bar spans 0..39 and 10
            // Mbps is progress 9.
            max = maxBitrate - minBitrate
            progress = bitrate - minBitrate
        }

        binding.titleText.text = this.getString(R.string.mbps_val, bitrate)
        binding.minText.text = this.getString(R.string.mbps_val, minBitrate)
        binding.valueText.text = this.getString(R.string.mbps_val, maxBitrate)

        // The listeners are attached only after the checked state and progress are set, so that
        // setup neither fires them nor writes to the preference.
        binding.toggle.setOnCheckedChangeListener(AutoBitrateListener(this))
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Maps progress back to Mbps and writes bits per second on every change, user-made
                // or not, e.g. progress 9 with minBitrate 1 gives 10 and stores 10,000,000.
                bitrate = minBitrate + progress

                binding.titleText.text = this@BitrateDialogFragment.getString(R.string.mbps_val, bitrate)
                getPreference().setBitrate(bitrate * 1000000)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        return view
    }

    /**
     * The key must match the one read in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save UI state to support configuration changes.
        outState.putInt("LeanbackBitratePreferenceDialog.bitrate", bitrate)
    }

    /**
     * Switches the slider and its icons and value labels together; the toggle, title and message
     * views are left unchanged.
     */
    fun setControlsEnabled(enabled: Boolean) {
        binding.seekBar.isEnabled = enabled
        binding.iconRight.isEnabled = enabled
        binding.minText.isEnabled = enabled
        binding.iconLeft.isEnabled = enabled
        binding.valueText.isEnabled = enabled
        binding.titleText.isEnabled = enabled
    }

    /**
     * Narrows the base preference; a preference of any other type makes this cast throw.
     */
    override fun getPreference(): BitratePreference {
        val preference = super.getPreference()
        return preference as BitratePreference
    }
}
