package app.lut

import android.view.ContextMenu
import android.view.View
import pl.seltavan.R

/**
 * The context menu of an imported LUT: its one item removes the LUT.
 */
class ContextMenuListener(private val item: MetaLut, private val adapter: LutAdapter) : View.OnCreateContextMenuListener {

    override fun onCreateContextMenu(menu: ContextMenu, view: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu.add(R.string.remove).setOnMenuItemClickListener {
            adapter.listener?.onItemRemove(item)
            true
        }
    }
}
