/*
 * Dialog for choosing the VR mode and screen distance, each written to SharedPreferences as soon
 * as the user changes it. onCreateDialog creates preferences and builds the AlertDialog with the
 * vr_dialog layout. onStart runs once that view exists: it finds the seek bar and label, fills
 * them from the stored distance and attaches a listener that saves each new value. preferences
 * must therefore be set in onCreateDialog before onStart or the listener read it.
 */
package app.vr

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.camera.settings.AppPreferences
import pl.seltavan.R

class VrSettingsDialog: DialogFragment() {
    lateinit var preferences: AppPreferences

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        preferences = AppPreferences(requireContext())
        val vrMode = preferences.vrMode
        // A stored mode of 1 selects list item 0; any other value selects item 1.
        val checkedItem = if (vrMode == 1) 0 else 1

        val dialog = AlertDialog.Builder(requireContext(), theme)
        dialog.setTitle(R.string.select_vr_mode)
        dialog.setView(R.layout.vr_dialog)
        dialog.setSingleChoiceItems(R.array.vr_mode_names, checkedItem) { _: DialogInterface, i: Int ->
            when (i) {
                // Choices are saved on tap, so Cancel does not undo them.
                0 -> preferences.prefs.edit().putInt(AppPreferences.PREF_VR_MODE, 1).apply()
                1 -> preferences.prefs.edit().putInt(AppPreferences.PREF_VR_MODE, 2).apply()
            }
        }
        dialog.setNegativeButton(android.R.string.cancel, null)
        dialog.setPositiveButton(R.string.start, object: DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {

            }
        })
        return dialog.create()
    }

    override fun onStart() {
        super.onStart()
        // The distance is stored as a negative number. The default -16 shows 16 and sets progress
        // 4, because the bar's 0..8 range maps to distances 12..20.
        val value: Float = preferences.prefs.getFloat("pref_vr_distance", -16f)
        val screenDistance: SeekBar = requireDialog().findViewById(R.id.screen_distance)
        val distance: TextView = requireDialog().findViewById(R.id.screen_distance_label)
        distance.text = String.format("%d", -value.toInt())
        screenDistance.max = 8
        screenDistance.progress = ((-value) - 12).toInt()
        // The listener is attached after the progress is set, so loading the stored value does not
        // write it back.
        screenDistance.setOnSeekBarChangeListener(DistanceSeekListener(distance, this))
    }

    private class DistanceSeekListener(
        private val distance: TextView,
        private val owner: VrSettingsDialog
    ) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // This is the inverse of the mapping in onStart: for example, progress 5 shows 17 and
            // stores -17f.
            val value = progress + 12
            distance.text = String.format("%d", value)
            owner.preferences.prefs.edit().putFloat("pref_vr_distance", (-value).toFloat()).apply()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }
}
