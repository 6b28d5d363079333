/*
 * Stores a video bitrate preference as an integer number of bits per second, where 0 means
 * automatic, and edits it through a nested dialog fragment that works in whole megabits per
 * second. The dialog follows a fixed order. It reads the codec's supported bitrate range in
 * onCreate and builds its view binding in onCreateDialogView. It then fills the checkbox and seek
 * bar from both in onBindDialogView. While the dialog is open, the chosen Mbps value lives in
 * selectedMbps and survives recreation through the saved instance bundle. Only a positive close
 * converts it back to bps and writes it through setBitrate, which persists it and refreshes the
 * summary.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.content.res.TypedArray
import android.media.MediaCodecInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.DialogPreference
import androidx.preference.PreferenceDialogFragmentCompat
import app.camera.settings.AppSettings
import app.camera.settings.VideoCodec
import app.ui.binding.ControlPanelViews
import kotlin.math.max
import pl.seltavan.R
import androidx.viewbinding.ViewBindings as ViewUtils

/**
 * The bitrate field is public and the dialog reads it directly, but callers that want the value
 * persisted and the summary refreshed must go through setBitrate rather than assign it.
 */
class BitratePreference : DialogPreference {
    /**
     * Bitrate in bps (0 for Auto/default)
     */
    @JvmField
    var bitrate: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun onSetInitialValue(defaultValue: Any?) {
        // getPersistedInt returns the stored value when one exists and the given default
        // otherwise; a default that is null or not an Int falls back to 0, the automatic value.
        setBitrate(getPersistedInt(defaultValue as? Int ?: 0))
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        // Reads the XML default as an int, giving 0 (automatic) when the attribute holds no usable
        // int.
        return a.getInt(index, 0)
    }

    /**
     * Looks up the codec by MIME type, falling back to H264 when no entry matches, and clamps a
     * non-zero bitrate into that codec's range; automatic (0) is left as is. With a range of
     * 64_000..40_000_000, a stored 50_000_000 becomes 40_000_000 and is persisted; nothing happens
     * when the codec reports no video capabilities.
     */
    fun clampBitrateToCodec(mimeType: String) {
        val videoCodec = VideoCodec.values().firstOrNull { it.mimeType == mimeType }
            ?: VideoCodec.H264
        videoCodec.getCodecCapabilities().videoCapabilities?.bitrateRange?.let {
            if (bitrate != 0) {
                setBitrate(it.clamp(bitrate))
            }
        }
    }

    /**
     * An unchanged value returns early with no write and no change notification; otherwise the
     * value is stored only when the preference is set to persist, and notifyChanged makes the row
     * rebind and show the new summary.
     */
    fun setBitrate(value: Int) {
        if (bitrate == value) {
            return
        }
        bitrate = value
        if (shouldPersist()) {
            persistInt(value)
        }
        notifyChanged()
    }

    override fun getSummary(): CharSequence {
        // Integer division truncates, so 1_500_000 bps shows as 1 Mbps and anything below
        // 1_000_000 shows as 0 Mbps.
        return if (bitrate == 0) {
            this.context.getString(R.string.automatic_bitrate)
        } else {
            this.context.getString(R.string.mbps_val, this.bitrate / 1_000_000)
        }

    }


    /**
     * Edits the value in whole Mbps; 0 stands for automatic both here and in the preference's bps
     * value, so it needs no conversion either way.
     */
    class BitrateDialog : PreferenceDialogFragmentCompat() {
        companion object {
            const val DEFAULT_VALUE = 0 // Auto/default
        }

        private lateinit var codecInfo: MediaCodecInfo.CodecCapabilities
        /**
         * Set only by onCreateDialogView; every later use dereferences it with !!, which throws if
         * the dialog view has not been created yet.
         */
        private var binding: ControlPanelViews? = null

        /**
         * Current choice in Mbps, or 0 for automatic; the checkbox and seek bar listeners update
         * it, and onDialogClosed reads it.
         */
        @JvmField var selectedMbps = DEFAULT_VALUE


        private val bitratePreference: BitratePreference
            get() {
                return preference as BitratePreference
            }

        /**
         * Lowest selectable Mbps, the value at seek bar progress 0; computed in onBindDialogView.
         */
        @JvmField var minBitrateMbps = 0
        private var maxBitrateMbps = 0

        /**
         * Lazy, so AppSettings is created with the fragment's context on first use in onCreate,
         * when the fragment is attached.
         */
        private val capabilitiesHelper = lazy {
            AppSettings(context)
        }

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)

            // Takes the codec from AppSettings, not one chosen by MIME type as clampBitrateToCodec
            // does.
            codecInfo = capabilitiesHelper.value.videoCodec.getCodecCapabilities()

            val bitrateRange = codecInfo.videoCapabilities.bitrateRange
            // After recreation the saved Mbps, including 0 for automatic, wins over the stored
            // preference so edits in progress are kept; otherwise a stored 12_500_000 bps within
            // range becomes 12 Mbps.
            selectedMbps = if (savedInstanceState != null) {
                savedInstanceState.getInt("BitrateDialogFragmentNew.value")
            } else {
                val bitrate = bitratePreference.bitrate
                if (DEFAULT_VALUE == bitrate) {
                    // Default/auto bitrate
                    DEFAULT_VALUE
                } else {
                    // Clamp bitrate from prefs to codecs range
                    val clampedBitrate = bitrateRange.clamp(bitrate)
                    // Convert bps to Mbps
                    clampedBitrate / 1_000_000
                }
            }
        }

        override fun onSaveInstanceState(outState: android.os.Bundle) {
            super.onSaveInstanceState(outState)
            // The same key is read back in onCreate.
            outState.putInt("BitrateDialogFragmentNew.value", selectedMbps)
        }

        override fun onBindDialogView(view: View) {
            super.onBindDialogView(view)
            // PreferenceDialogFragmentCompat calls onCreateDialogView before this method, so
            // binding is already set here.
            val binding = binding!!

            // Set default/auto checkbox state
            if (DEFAULT_VALUE == selectedMbps) {
                binding.checkBox.isChecked = true
                setControlsEnabled(false)
            } else {
                binding.checkBox.isChecked = false
                setControlsEnabled(true)
            }

            // For a lower bound of 64_000 bps, integer division gives 0 and the floor raises it to
            // 1 Mbps; an upper bound of 40_000_000 gives 40 Mbps.
            val bitrateRange = codecInfo.videoCapabilities.bitrateRange

            // We don't allow below 1Mbps
            minBitrateMbps = max(1, bitrateRange.lower / 1_000_000)
            maxBitrateMbps = bitrateRange.upper / 1_000_000

            // Setup seekbar for bitrate
            binding.seekBar.max = maxBitrateMbps - minBitrateMbps
            // Progress is an offset from the minimum, so with a minimum of 1 and a maximum of 40
            // the bar spans 0..39 and 12 Mbps sits at progress 11. The checkbox and progress are
            // set before the listeners below are attached, so setting them here does not overwrite
            // selectedMbps.
            binding.seekBar.progress = selectedMbps - minBitrateMbps
            binding.label.text = getString(R.string.mbps_val, selectedMbps)

            // hintText shows the low end of the range and valueText the high end.
            binding.hintText.text = getString(R.string.mbps_val, minBitrateMbps)
            binding.valueText.text = getString(R.string.mbps_val, maxBitrateMbps)

            // Unchecking restores selectedMbps from the current bar position; this listener
            // enables or disables only the seek bar, not the other controls that
            // setControlsEnabled covers.
            binding.checkBox.setOnCheckedChangeListener { _, _ ->
                val checked = binding.checkBox.isChecked
                binding.seekBar.isEnabled = !checked
                // Update bitrate
                selectedMbps = if (checked) {
                    // If default/auto bits is checked, set the selected bitrate
                    // to prefs default/auto value
                    DEFAULT_VALUE
                } else {
                    // If default/auto bits is NOT checked, set the selected bitrate
                    // to current seekbar bit rate
                    minBitrateMbps + binding.seekBar.progress
                }
            }

            binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Maps progress back to Mbps by adding the minimum, so progress 11 with a minimum
                // of 1 gives 12 Mbps.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Update bitrate
                    val mbps = minBitrateMbps + progress
                    selectedMbps = mbps
                    // Update label
                    binding.label.text = getString(R.string.mbps_val, mbps)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Empty
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Empty
                }
            })
        }

        /**
         * Inflates the layout and looks up each required child in a fixed order. missingId holds
         * the id of the view currently being sought, so the exception names the first one absent.
         * The android.R.id.message view is only checked for presence and is not kept. The layout
         * root must be a ScrollView or the cast throws ClassCastException.
         */
        override fun onCreateDialogView(context: Context): View {
            // Load and find layout view and child views
            val dialogView = LayoutInflater.from(context).inflate(R.layout.preference_dialog_bitrate_new, null, false)

            // Bind the child views; the first missing one is reported below
            var missingId = R.id.auto_bitrate
            val checkBox = ViewUtils.findChildViewById<CheckBox>(dialogView, R.id.auto_bitrate)
            if (checkBox != null) {
                missingId = R.id.bitrate_current_tv
                val label = ViewUtils.findChildViewById<TextView>(dialogView, R.id.bitrate_current_tv)
                if (label != null) {
                    missingId = R.id.bitrate_high_img
                    val icon = ViewUtils.findChildViewById<ImageView>(dialogView, R.id.bitrate_high_img)
                    if (icon != null) {
                        missingId = R.id.bitrate_high_tv
                        val valueText = ViewUtils.findChildViewById<TextView>(dialogView, R.id.bitrate_high_tv)
                        if (valueText != null) {
                            missingId = R.id.bitrate_low_img
                            val secondaryIcon = ViewUtils.findChildViewById<ImageView>(dialogView, R.id.bitrate_low_img)
                            if (secondaryIcon != null) {
                                missingId = R.id.bitrate_low_tv
                                val hintText = ViewUtils.findChildViewById<TextView>(dialogView, R.id.bitrate_low_tv)
                                if (hintText != null) {
                                    missingId = R.id.bitrate_seek
                                    val seekBar = ViewUtils.findChildViewById<SeekBar>(dialogView, R.id.bitrate_seek)
                                    if (seekBar != null) {
                                        missingId = android.R.id.message
                                        if (ViewUtils.findChildViewById<TextView>(dialogView, android.R.id.message) != null) {
                                            val rootView = dialogView as ScrollView
                                            binding = ControlPanelViews(
                                                rootView, checkBox, label, icon, valueText,
                                                secondaryIcon, hintText, seekBar
                                            )
                                            return rootView
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // getResourceName turns the numeric id into its resource name for the exception
            // message.
            val resourceName = dialogView.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        override fun onDialogClosed(positiveResult: Boolean) {
            if (positiveResult) {
                // The checkbox state decides the outcome, and a negative or cancelled close leaves
                // the preference untouched; a choice of 8 Mbps is stored as 8_000_000 bps.
                if (binding!!.checkBox.isChecked) {
                    // Default/auto bitrate is true
                    bitratePreference.setBitrate(BitrateDialog.DEFAULT_VALUE)
                } else {
                    // Default/auto bitrate is false, convert Mbps to bps
                    bitratePreference.setBitrate(selectedMbps * 1_000_000)
                }
            }
        }

        /**
         * Covers every bound control except the checkbox, which stays usable so automatic can be
         * switched off again.
         */
        fun setControlsEnabled(enabled: Boolean) {
            val binding = binding!!
            binding.seekBar.isEnabled = enabled
            binding.secondaryIcon.isEnabled = enabled
            binding.hintText.isEnabled = enabled
            binding.icon.isEnabled = enabled
            binding.valueText.isEnabled = enabled
            binding.label.isEnabled = enabled
        }
    }
}
