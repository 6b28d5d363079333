/*
 * Shows LUTs in a RecyclerView and adds one extra "add" row after them. Both row types use the
 * same layout and the same LutViewHolder, so binding must reset any state a recycled row carries.
 * Each LUT row shows its title, its selection state, a loading indicator driven by the progress
 * array, and a live preview bound through VideoStreamReader.
 */
package app.lut

import android.content.Context
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.usb.VideoStreamReader
import com.google.android.material.progressindicator.CircularProgressIndicator
import pl.seltavan.R
import timber.log.Timber
import tuning.SingleSelectAdapter

private const val TYPE_ITEM = 0
private const val TYPE_ADD = 1

class LutAdapter(context: Context, private val videoStreamReader: VideoStreamReader) : SingleSelectAdapter<MetaLut, RecyclerView.ViewHolder>(object :
    DiffUtil.ItemCallback<MetaLut>() {

    /**
     * Rows are matched by uri, so a LUT whose other fields change keeps its row.
     */
    override fun areItemsTheSame(oldItem: MetaLut, newItem: MetaLut): Boolean {
        return oldItem.uri == newItem.uri
    }

    override fun areContentsTheSame(oldItem: MetaLut, newItem: MetaLut): Boolean {

        return oldItem == newItem
    }
}) {

    private val inflater = LayoutInflater.from(context)
    var listener: LutListener? = null
    // Indexed by list position and replaced as a whole by the owning page, not updated entry by
    // entry.
    var progress = FloatArray(0)

    // The add row always takes the last slot: with 3 LUTs itemCount is 4 and position 3 is
    // TYPE_ADD.
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) TYPE_ADD
        else TYPE_ITEM
    }

    override fun getItemCount(): Int {

        return currentList.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.tuning_lut_item, parent, false)
        return LutViewHolder(
            v
        )
    }

    // The cast holds because onCreateViewHolder returns a LutViewHolder for both view types.
    override fun onBindViewHolder(holder_: RecyclerView.ViewHolder, position: Int) {
        val holder = (holder_ as LutViewHolder)
        when (getItemViewType(position)) {

            TYPE_ITEM -> {

                // Only positions below currentList.size reach here, so this index is in range.
                val item = currentList[position]

                with(holder) {

                    label.text = item.title
                    label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                    itemView.isActivated = isSelected(position)

                    // Asset-backed LUTs get no context menu; other LUTs get one built for this
                    // item.
                    if (item.isAssetResource) {
                        itemView.isContextClickable = false
                        itemView.isLongClickable = false
                    } else {

                        itemView.isContextClickable = true
                        itemView.setOnCreateContextMenuListener(ContextMenuListener(item, this@LutAdapter))
                    }

                    itemView.setOnClickListener(ItemClickListener(this@LutAdapter, holder, item))
                    preview.isVisible = true

                    // progress is indexed by list position; a row without an entry (before any
                    // progress is emitted) counts as not loaded.
                    if (progress.getOrElse(position) { 0f } < 1) {

                        // The fraction is scaled by 1000 and truncated, so 0.4257 becomes 425.
                        val progressValue = (progress.getOrElse(position) { 0f } * 1000).toInt()
                        progressIndicator.progress = progressValue
                        progressIndicator.show()
                        Timber.v("update progress %d", progressValue)

                    } else {

                        // This branch runs only when the entry exists, because a missing entry
                        // reads as 0 and takes the branch above.
                        Timber.d("final update (%d): %f", position, progress[position])

                        progressIndicator.hide()
                    }

                    // The preview receives this LUT as a Bundle argument through PutLutArgument.
                    videoStreamReader.bindTextureView(preview, PutLutArgument(item))
                }
            }
            TYPE_ADD -> {

                // The calls below undo the item-row state that a recycled holder may still carry:
                // label, drawable, clickability, preview and indicator.
                holder.label.setText(R.string.add)
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_baseline_add_24, 0, 0)
                holder.itemView.isContextClickable = false
                holder.itemView.isLongClickable = false
                holder.itemView.setOnClickListener { listener?.onAddClicked() }
                holder.preview.isVisible = false
                holder.progressIndicator.hide()
                // Removes the listener left on the reused TextureView by an earlier item binding.
                holder.preview.setSurfaceTextureListener(null)
            }
        }
    }

    // Looks up its three child views once and throws a NullPointerException naming the resource
    // when any of them is missing.
    class LutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val label: TextView

        val progressIndicator: CircularProgressIndicator

        val preview: TextureView

        init {
            fun missingView(id: Int) =
                NullPointerException("Missing required view with ID: ".plus(itemView.resources.getResourceName(id)))

            val labelView = ViewBindings.findChildViewById<TextView>(itemView, R.id.label) ?: throw missingView(R.id.label)
            val loadingProgress = ViewBindings.findChildViewById<CircularProgressIndicator>(itemView, R.id.loadingProgress)
                ?: throw missingView(R.id.loadingProgress)
            val lutPreview = ViewBindings.findChildViewById<TextureView>(itemView, R.id.lutPreview) ?: throw missingView(R.id.lutPreview)
            val root = itemView as ConstraintLayout
            label = labelView
            preview = lutPreview
            progressIndicator = loadingProgress
        }
    }

    // onAddClicked is called from the add row; the other two methods take the LUT they act on.
    interface LutListener {

        fun onAddClicked()
        fun onItemApply(lut: MetaLut, enable: Boolean)
        fun onItemRemove(lut: MetaLut)
    }
}
