/*
 * Shows an audio source preference in a custom layout holding a volume meter, and exposes
 * rmsCallback so a caller can push levels into that meter. The callback expects at least two
 * values, the average dB first and the maximum dB second. The meter reference is captured each
 * time the row is bound, and levels that arrive while no meter is bound are dropped.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import pl.seltavan.R
import pl.seltavan.visuals.AudioVolumeMeterView

/**
 * Audio source preference with a volume meter in its layout.
 */
class NextAudioSourcePreference : Preference {
    /**
     * The volume meter of the bound view.
     */
    private
    /**
     * Replaced on every bind; stays null before the first bind or when the layout has no view with
     * that id.
     */
    var volumeMeter: AudioVolumeMeterView? = null

    /**
     * Forwards RMS levels to the volume meter.
     */
    val rmsCallback: (FloatArray) -> Unit = { rms ->
        val avgRmsdB = rms[0]
        val maxRmsdB = rms[1]

        val meter: AudioVolumeMeterView? = volumeMeter
        meter?.setLevels(avgRmsdB, maxRmsdB)
    }

    /**
     * Each constructor swaps in the layout that contains the volume meter.
     */
    constructor(context: Context) : super(context) {
        layoutResource = R.layout.widget_audio_device
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutResource = R.layout.widget_audio_device
    }

    /**
     * Delegates with defStyleRes 0, so the four-argument constructor sets the layout.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : this(
        context,
        attrs,
        defStyle,
        0
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        layoutResource = R.layout.widget_audio_device
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // findViewById returns null when the id is absent, while a view of another type makes the
        // cast throw ClassCastException.
        this.volumeMeter = holder.findViewById(
            R.id.audioVolumeMeter) as AudioVolumeMeterView?
    }
}
