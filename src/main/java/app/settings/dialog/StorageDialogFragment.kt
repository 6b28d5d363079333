/*
 * Shows a leanback list dialog of the device's mounted storage volumes. Each row has a name, an
 * icon for primary or other storage, a free-of-total summary and a used-space bar. The storage
 * manager and the volume list are fetched lazily on first use. onCreate reads the texts from the
 * preference, then onCreateView filters the volumes and hands them to the inner adapter, which
 * gives each row a VolumeClickListener.
 */
package app.settings.dialog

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
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import capture.getVolumeDirectory
import fragments.LinearSystem
import pl.seltavan.R
import prefdialog.VolumeClickListener
import util.CoroutineUtils

class StorageDialogFragment : LinearSystem() {

    /**
     * Held as a Lazy object rather than a delegate, so reads go through .value; the context is
     * needed only on first access.
     */
    val storageManager = lazy {
        requireContext().getSystemService(StorageManager::class.java) as StorageManager
    }
    /**
     * The volume list is fetched once per fragment instance, on first access.
     */
    val volumes by lazy { storageManager.value.storageVolumes }

    var title: CharSequence? = null
    var message: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Title and message are read once here so onCreateView can show them.
        val preference = getDialogPreference()

        title = preference.Y
        message = preference.Z
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val typedValue = TypedValue()
        requireActivity().theme.resolveAttribute(R.attr.preferenceTheme, typedValue, true)
        val resourceId = typedValue.resourceId
        // A resourceId of 0 means the theme sets no preferenceTheme, so the leanback overlay is
        // used instead.
        val themeResId = if (resourceId == 0) R.style.PreferenceThemeOverlayLeanback else resourceId
        val contextThemeWrapper = ContextThemeWrapper(
            activity, themeResId,
        )
        val themeInflater = inflater.cloneInContext(contextThemeWrapper)
        val view = themeInflater.inflate(
            R.layout.leanback_list_preference_fragment,
            parent, false,
        )

        val list = (view.findViewById<View>(android.R.id.list) as VerticalGridView).apply {
            // Focused rows are aligned against both window edges of the grid.
            windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
        }

        // Only mounted volumes are listed; this local copy shadows the property and is what the
        // adapter receives.
        val volumes = volumes.filter { it.state == Environment.MEDIA_MOUNTED }

        val adapter = StorageVolumeAdapter(volumes)
        list.adapter = adapter
        // Focus starts inside the list.
        list.requestFocus()

        if (!TextUtils.isEmpty(title)) {
            val textView = view.findViewById<View>(R.id.decor_title) as TextView
            textView.text = title
        }
        if (!TextUtils.isEmpty(message)) {
            val textView = view.findViewById<View>(android.R.id.message) as TextView
            textView.visibility = View.VISIBLE
            textView.text = message
        }

        return view
    }

    class StorageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every row layout must contain these four ids; the properties are non-null, so a missing
         * one throws when the holder is built.
         */
        val titleView: TextView = view.findViewById(android.R.id.title)
        val iconView: ImageView = view.findViewById(android.R.id.icon)
        val summaryView: TextView = view.findViewById(android.R.id.summary)
        val spaceBar: ProgressBar = view.findViewById(R.id.storageSpaceBar)
    }

    inner class StorageVolumeAdapter(val volumes: List<StorageVolume>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            val view = inflater.inflate(R.layout.preference_storage, parent, false)
            return StorageViewHolder(view)
        }

        @Suppress("DEPRECATION")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only ever creates StorageViewHolder, so this cast holds.
            holder as StorageViewHolder

            val context = holder.itemView.context

            val volume = volumes[position]
            // Free and total space are read at bind time, so each rebind shows current figures.
            val volumeDirectory = volume.getVolumeDirectory()!!
            val freeSpace = volumeDirectory.freeSpace
            val totalSpace = volumeDirectory.totalSpace
            holder.titleView.text = volume.getDescription(context)
            holder.iconView.setImageResource(
                when {
                    volume.isPrimary -> R.drawable.ic_storage_24
                    else -> R.drawable.ic_sd_storage_24
                },
            )
            holder.summaryView.text = context.getString(
                R.string.free_space_gb,
                CoroutineUtils.formatSize(freeSpace),
                CoroutineUtils.formatSize(totalSpace),
            )

            // Dividing by 1024 twice keeps the bar values within Int range: a total of
            // 68,719,476,736 with 17,179,869,184 free gives max 65,536 and progress 49,152.
            holder.spaceBar.max = (totalSpace / 1024.0 / 1024.0).toInt()
            holder.spaceBar.progress = ((totalSpace - freeSpace) / 1024.0 / 1024.0).toInt()

            // Each bind sets a new listener with this adapter, the holder and 1, which replaces
            // any listener left from an earlier bind of a recycled view.
            holder.itemView.setOnClickListener(VolumeClickListener(this, holder, 1))
        }

        override fun getItemCount() = volumes.size
    }
}
