package app.lut

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A tap on a LUT applies it; a tap on the applied one takes it off again.
 */
class ItemClickListener(
    private val adapter: LutAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val item: MetaLut
) : View.OnClickListener {

    override fun onClick(view: View) {
        val position = holder.bindingAdapterPosition
        val enable = !adapter.isSelected(position)
        if (enable) {
            adapter.select(position)
        } else {
            adapter.selectedItems.clear(position)
            adapter.notifyItemChanged(position)
        }
        adapter.listener?.onItemApply(item, enable)
    }
}
