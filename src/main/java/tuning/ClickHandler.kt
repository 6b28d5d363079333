/*
 * Two click listeners. ClickHandler launches a SliderSyncCoroutine in the owner's scope, which
 * resets the control and resyncs the slider. VolumeClickHandler maps the clicked row to a storage
 * volume, saves the volume's directory on the preference when allowed, then closes the dialog.
 */
package tuning

import android.view.View
import pl.seltavan.dialog.StoragePreferenceDialog.StorageAdapter
import pl.seltavan.dialog.StoragePreferenceDialog.StorageViewHolder
import kotlinx.coroutines.launch
import pl.seltavan.config.prefs.StorageChooserPreference
import pl.seltavan.visuals.AdjustSlider
import app.capture.getVolumeDirectory

class ClickHandler(private val owner: TunableControl, private val target: AdjustSlider) :
    View.OnClickListener {

    override fun onClick(view: View) {
        owner.launch {
            SliderSyncCoroutine(owner, target)()
        }
    }
}

class VolumeClickHandler(
    private val adapter: StorageAdapter,
    private val holder: StorageViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.bindingAdapterPosition.let {
            // the holder has no position
            if (it == -1) return

            val volume = adapter.volumes[it]
            val dir = volume.getVolumeDirectory()
            val preference = adapter.dialog.preference as StorageChooserPreference
            // Short-circuiting means the change listener is consulted only for volumes that have a
            // directory, and the listener can still veto the save.
            if (dir != null && adapter.dialog.preference.callChangeListener(volume)) {
                preference.setDirectory(dir)
            }
            adapter.dialog.parentFragmentManager.popBackStack()
        }
    }
}
