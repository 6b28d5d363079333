/*
 * Shows a seek bar that edits a volume stored as a float, where progress 0–100 maps to 0.0–1.0.
 * Binding sets the bar from the current volume, and each progress change goes back through
 * setVolume. setVolume keeps the in-memory value and persists only values that differ from the
 * stored one.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import pl.seltavan.R

class AudioVolumePreference : Preference {
    private var volume = 0.0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    init {
        layoutResource = R.layout.pref_seekbar
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The row is made non-clickable so that touches reach only the seek bar.
        holder.itemView.setOnClickListener(null)
        holder.itemView.isFocusable = false
        holder.itemView.isClickable = false

        val seekBar = holder.findViewById(R.id.volume_seek) as SeekBar
        // The listener is detached while progress is set, so the truncated value is not written
        // back. For example, a volume of 0.555 gives progress 55, which would otherwise be saved
        // as 0.55.
        seekBar.setOnSeekBarChangeListener(null)
        seekBar.progress = (100 * volume).toInt()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // This runs for every change whether or not it came from the user, so progress 37
                // becomes 0.37.
                setVolume(progress / 100.0f)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        // If the XML attribute is absent, the default is 0.5.
        return a.getFloat(index, 0.5f)
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // A Float default acts as the fallback when nothing is stored; any other default falls
        // back to 0.0.
        setVolume(if (defaultValue is Float) this.getPersistedFloat(defaultValue) else this.getPersistedFloat(0.0f))
    }

    fun setVolume(volume: Float) {
        if (volume == this.volume) return
        this.volume = volume
        // Reading with a NaN fallback means a missing entry never equals the new volume, so the
        // first value is always written.
        if (this.shouldPersist() && volume != getPersistedFloat(Float.NaN)) {
            this.persistFloat(volume)
        }
    }
}
