/*
 * Shows a preference row with a two-channel volume meter. Callers feed RMS levels through
 * rmsListener, which passes the first two values to the meter found when the row is bound. Until
 * binding, or if the layout has no such meter, the levels are dropped.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import pl.seltavan.R
import pl.seltavan.visuals.AudioVolumeMeterView

class AudioMixerPreference : Preference {

    /** Volume meter updated with the measured RMS levels. */
    private var volumeMeter: AudioVolumeMeterView? = null

    /**
     * Exposed as a plain function so a producer of levels can call it without knowing this class.
     */
    val rmsListener: (FloatArray) -> Unit = RmsListener(this)

    constructor(context: Context) : super(context) {
        layoutResource = R.layout.widget_audio_device
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutResource = R.layout.widget_audio_device
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs,
        defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
        : super(context, attrs, defStyleAttr, defStyleRes) {
        layoutResource = R.layout.widget_audio_device
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Stays null when the row has no view with that ID, but a view of another type there
        // throws ClassCastException.
        volumeMeter = holder.findViewById(R.id.audioVolumeMeter) as AudioVolumeMeterView?
    }

    private class RmsListener(private val preference: AudioMixerPreference)
        : (FloatArray) -> Unit {
        override fun invoke(rms: FloatArray) {
            // The array needs at least two elements, otherwise ArrayIndexOutOfBoundsException is
            // thrown. Any values after the second are ignored.
            val first = rms[0]
            val second = rms[1]
            preference.volumeMeter?.setLevels(first, second)
        }
    }
}
