/*
 * Shows a Leanback dialog listing the device's mounted storage volumes, each with its name, an
 * internal or removable icon, free and total space, and a usage bar. onCreate copies the
 * preference's dialog title and message. onCreateView inflates the themed list layout, fills a
 * VerticalGridView through StorageAdapter, and shows the title and message only when they are
 * non-empty. Clicks on a row go to VolumeClickHandler along with the adapter and that row's
 * holder.
 */
package pl.seltavan.dialog

import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.text.TextUtils
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.leanback.preference.LeanbackPreferenceDialogFragmentCompat
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView

import app.capture.getVolumeDirectory
import util.getGbBytes
import tuning.VolumeClickHandler

import pl.seltavan.R

class StoragePreferenceDialog : LeanbackPreferenceDialogFragmentCompat() {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    /**
     * Lazy because requireContext works only once the fragment is attached; the first access
     * happens in onCreateView.
     */
    private val storageManager by lazy {
        requireContext().getSystemService(StorageManager::class.java) as StorageManager
    }
    /**
     * Holds every volume StorageManager reports, mounted or not; onCreateView filters it before
     * display.
     */
    private val volumes by lazy { storageManager.storageVolumes }

    /**
     * Looks up its child views once per holder; because the fields are non-null, a row layout
     * missing one of these IDs fails here at construction.
     */
    class StorageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(android.R.id.title)
        val iconView: ImageView = itemView.findViewById(android.R.id.icon)
        val summaryView: TextView = itemView.findViewById(android.R.id.summary)
        val spaceBar: ProgressBar = itemView.findViewById(R.id.storageSpaceBar)
    }

    inner class StorageAdapter(val volumes: List<StorageVolume>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Exposes the enclosing dialog to code that holds only the adapter.
         */
        val dialog get() = this@StoragePreferenceDialog

        override fun getItemCount(): Int = volumes.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as StorageViewHolder
            val context = holder.itemView.context
            val volume = volumes[position]
            // The !! throws if the volume has no directory; only volumes that passed the mounted
            // filter reach the adapter.
            val directory = volume.getVolumeDirectory()!!
            val availableSpace = directory.freeSpace
            val totalSpace = directory.totalSpace

            holder.apply {
                titleView.text = volume.getDescription(context)
                // The primary volume gets the internal storage icon, and every other volume gets
                // the SD card icon.
                iconView.setImageResource(
                    if (volume.isPrimary)
                        R.drawable.ic_storage_24 else
                        R.drawable.ic_sd_storage_24
                )
                summaryView.text = context.getString(
                        R.string.free_space_gb,
                        availableSpace.getGbBytes(),
                        totalSpace.getGbBytes()
                )
                spaceBar.run {
                    // Sizes are scaled to MiB so they fit ProgressBar's Int range: 64 GiB, which
                    // is 68_719_476_736 bytes, would overflow an Int but scales to 65_536.
                    // Progress shows used space, total minus free.
                    max = (totalSpace / 1024.0 / 1024.0).toInt()
                    progress = ((totalSpace - availableSpace) / 1024.0 / 1024.0).toInt()
                }
                // A new handler is set on each bind, so a recycled row never keeps the previous
                // volume's handler.
                itemView.setOnClickListener(VolumeClickHandler(this@StorageAdapter, holder))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            StorageViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.preference_storage,
                    parent,
                    false
                )
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preference.let {
            title = it.dialogTitle
            message = it.dialogMessage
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
        // Falls back to the Leanback overlay when the theme gives no resource for preferenceTheme.
        val theme = if (ta == 0) R.style.PreferenceThemeOverlayLeanback else ta
        val themedInflater = inflater.cloneInContext(ContextThemeWrapper(context, theme))

        val view = themedInflater.inflate(
                R.layout.leanback_list_preference_fragment,
                container,
                false
        )

        val verticalGridView: VerticalGridView =
                view.findViewById<View>(android.R.id.list) as VerticalGridView
        verticalGridView.windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
        // Only volumes in MEDIA_MOUNTED state are listed; the list is taken once, when the view is
        // created.
        verticalGridView.adapter = StorageAdapter(volumes.filter {
            it.state == Environment.MEDIA_MOUNTED
        })
        verticalGridView.requestFocus()

        if (!TextUtils.isEmpty(title)) {
            val titleView = view.findViewById<View>(R.id.decor_title) as TextView
            titleView.text = title
        }
        // The message view keeps its layout's default visibility unless there is a message to
        // show.
        if (!TextUtils.isEmpty(message)) {
            val messageView = view.findViewById<View>(android.R.id.message) as TextView
            messageView.visibility = View.VISIBLE
            messageView.text = message
        }

        return view
    }
}
