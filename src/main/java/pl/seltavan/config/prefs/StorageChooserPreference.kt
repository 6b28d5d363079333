/*
 * Shows the chosen storage directory as a preference row, with its volume name, icon, free and
 * total space, and a bar of used space. The path is persisted as a string, and
 * MediaStoreUtils.getStorageDirectory supplies the default. The nested dialog fragment lists the
 * mounted storage volumes. Its onClick records the tapped row, and onDialogClosed maps that row
 * back into the same volume list. The change listener receives the StorageVolume, and setDirectory
 * then persists the volume's directory and triggers a rebind. Below API 24 the preference is
 * disabled.
 */
package pl.seltavan.config.prefs

import util.getGbBytes
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.DialogPreference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceViewHolder
import pl.seltavan.R
import app.ui.settings.StorageViewBinder as StorageSpaceViewBinder
import app.capture.MediaStoreUtils
import app.capture.getVolumeDirectory
import java.io.File

class StorageChooserPreference : DialogPreference {
    /**
     * This stays null until onSetInitialValue runs. Every space lookup falls back to 0.0 while it
     * is null.
     */
    private var selectedDir: File? = null
    /**
     * Only getStorageVolume uses this, and only on API 24 and above.
     */
    private val storageManager = context.getSystemService(StorageManager::class.java) as StorageManager


    constructor(context: Context) : super(context) {
        // The layout has to hold the ids that onBindViewHolder and the dialog rows bind: text2,
        // title, summary, icon and storageSpaceBar.
        layoutResource = R.layout.preference_storage
        setDefaultValue(MediaStoreUtils.getStorageDirectory(this.context))
        // Storage volumes are only available from API 24
        isEnabled = Build.VERSION.SDK_INT >= 24
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutResource = R.layout.preference_storage
        setDefaultValue(MediaStoreUtils.getStorageDirectory(this.context))
        isEnabled = Build.VERSION.SDK_INT >= 24
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        layoutResource = R.layout.preference_storage
        setDefaultValue(MediaStoreUtils.getStorageDirectory(this.context))
        isEnabled = Build.VERSION.SDK_INT >= 24
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // The persisted path wins, and the default is turned into a path with toString.
        selectedDir = File(getPersistedString(defaultValue.toString()))
    }

    @SuppressLint("UsableSpace")
    override fun getSummary(): CharSequence {
        // Byte counts are converted by getGbBytes. A missing directory reports 0.0 free of 0.0
        // total.
        val freeSpace = selectedDir?.freeSpace?.getGbBytes() ?: 0.0
        val totalSpace = selectedDir?.totalSpace?.getGbBytes() ?: 0.0
        return context.getString(R.string.free_space_gb, freeSpace, totalSpace)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val summaryTv = holder.findViewById(android.R.id.text2) as TextView
        val spaceProgress = holder.findViewById(R.id.storageSpaceBar) as ProgressBar
        selectedDir?.let {
            if (Build.VERSION.SDK_INT >= 24) {
                // getStorageVolume can return null for a path on no known volume. In that case the
                // text is cleared and the icon is left as it was.
                val storageVolume = storageManager.getStorageVolume(it)
                summaryTv.text = storageVolume?.getDescription(context)

                val iconView = holder.findViewById(android.R.id.icon) as ImageView
                storageVolume?.let {
                    iconView.setImageResource(iconFor(storageVolume))
                }
            } else {
                summaryTv.text = it.path
            }
            // Bar values in megabytes
            val freeSpace = selectedDir?.freeSpace?.let { it.toDouble() / 1024 / 1024 } ?: 0.0
            val totalSpace = selectedDir?.totalSpace?.let { it.toDouble() / 1024 / 1024 } ?: 0.0
            // toInt drops any fractional megabytes.
            spaceProgress.max = totalSpace.toInt()
            spaceProgress.progress = (totalSpace - freeSpace).toInt()
        }
    }

    fun setDirectory(dir: File) {
        // File equality compares paths, so choosing the same directory skips persisting and the
        // refresh.
        if (dir != selectedDir) {
            selectedDir = dir
            persistString(dir.path)
            notifyChanged()
        }
    }

    class StorageChooserDialogFragment : PreferenceDialogFragmentCompat() {

        /**
         * Lazy, because requireContext only works once the fragment is attached.
         */
        private val storageManagerHolder = lazy { requireContext().getSystemService(StorageManager::class.java) as StorageManager }
        // Only mounted volumes are offered; the rows and the picked index both come from this list.
        private val volumesHolder = lazy { storageManagerHolder.value.storageVolumes.filter { it.state == Environment.MEDIA_MOUNTED } }
        /**
         * -1 means no row has been picked. The dialog button ids are negative too, so a button
         * click leaves the value below 0.
         */
        private var selectedIndex = -1

        override fun onClick(dialog: DialogInterface, which: Int) {
            super.onClick(dialog, which)
            // A list row click passes its index, starting at 0. A button click passes a negative
            // DialogInterface constant.
            selectedIndex = which
        }

        override fun onDialogClosed(positiveResult: Boolean) {
            // A list click closes the dialog, so the picked row decides regardless of the button
            if (selectedIndex >= 0) {
                // The index is valid here because the rows were built from this same lazily
                // computed volume list.
                val selected = volumesHolder.value[selectedIndex]
                val storagePreference = preference as StorageChooserPreference
                // A volume with no directory is skipped without any change.
                selected.getVolumeDirectory()?.let {
                    // The listener receives the StorageVolume and not a File. Returning false
                    // leaves the stored directory unchanged.
                    if (preference.callChangeListener(selected)) {
                        storagePreference.setDirectory(it)
                    }
                }
            }
        }

        override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
            val context = requireContext()
            val list = volumesHolder.value.map { volume ->
                val dir = volume.getVolumeDirectory()!!
                val freeSpace = dir.freeSpace
                val totalSpace = dir.totalSpace
                mapOf(
                    Pair("title", volume.getDescription(context)),
                    Pair("icon", if (volume.isPrimary) R.drawable.ic_storage_24 else R.drawable.ic_sd_storage_24),
                    Pair("summary", context.getString(R.string.free_space_gb, freeSpace.getGbBytes(), totalSpace.getGbBytes())),
                    // Bar values in megabytes
                    Pair("space", Pair(freeSpace / 1024.0 / 1024.0, totalSpace / 1024.0 / 1024.0))
                )
            }
            // from and to are parallel: each map key binds to the view id at the same index.
            val from = arrayOf("title", "icon", "summary", "space")
            val to = intArrayOf(
                    android.R.id.title,
                    android.R.id.icon,
                    android.R.id.summary,
                    R.id.storageSpaceBar)
            val adapter = SimpleAdapter(getContext(), list.toList(), R.layout.preference_storage, from, to)
            adapter.viewBinder = StorageSpaceViewBinder
            // Passing this as the listener sends row clicks to onClick with the row index.
            builder.setAdapter(adapter, this)
        }

    }

    companion object {
        /**
         * A primary volume gets the internal storage icon and any other volume gets the SD icon,
         * the same choice the dialog rows make.
         */
        fun iconFor(volume: StorageVolume) = if (volume.isPrimary) R.drawable.ic_storage_24 else R.drawable.ic_sd_storage_24
    }
}
