/*
 * Dialog for picking the VR mode and screen distance, backed by AppSettings. onCreateDialog loads
 * preferences, which onStart then needs, and builds the dialog. onStart binds the distance seek
 * bar once the dialog view exists.
 */
package app.feedback

import android.app.Dialog
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.camera.settings.AppSettings
import pl.seltavan.R

class VrSettingsFragment : androidx.fragment.app.DialogFragment() {

    lateinit var preferences: AppSettings

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        preferences = AppSettings(requireContext())
        // vrMode 1 selects the first list item; any other value selects the second.
        val selectedOption = if (preferences.vrMode == 1) 0 else 1

        // Use the Builder class for convenient dialog construction.
        val builder = AlertDialog.Builder(requireContext(), theme)
        builder.setTitle(R.string.select_vr_mode)
            .setView(R.layout.vr_dialog)
            .setSingleChoiceItems(R.array.vr_mode_names, selectedOption,
                VrModeDialogListener(this)
            )
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.start, VrModeDialogListener(this, 1))

        // Create the AlertDialog object and return it.
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // The distance is stored negative, with a default of −16, and shown positive. Progress 0
        // to 8 maps to 12 to 20, so −16 gives the label 16 and progress 4. The progress is set
        // before the listener is attached, so opening the dialog writes nothing.
        val distance = preferences.prefs.getFloat("pref_vr_distance", -16.0f)
        val screenDistance = requireDialog().findViewById<SeekBar>(R.id.screen_distance)
        val screenDistanceLabel = requireDialog().findViewById<TextView>(R.id.screen_distance_label)
        screenDistanceLabel.text = String.format("%d",-distance.toInt())
        screenDistance.max = 8
        screenDistance.progress = (-distance-12).toInt()

        screenDistance.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                screenDistanceLabel.text = String.format("%d", 12+progress)

                // Each step is saved at once, and −(12+progress) keeps the stored sign negative.
                preferences.prefs.edit().putFloat("pref_vr_distance", -(12+progress).toFloat()).apply()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) { }

            override fun onStopTrackingTouch(seekBar: SeekBar) { }
        })
    }
}
