/*
 * An ArrayAdapter for single-choice rows. Only the row at checkedPosition is checked, and each
 * row's text comes from getLabel, which subclasses can override.
 */
package app.ui.settings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

open class SingleChoiceAdapter<T> : ArrayAdapter<T> {

    /**
     * -1 matches no position, because positions start at 0, so no row is checked until this is
     * set.
     */
    var checkedPosition: Int = -1

    constructor(context: Context) :
        super(context, android.R.layout.simple_list_item_single_choice, 0)

    constructor(context: Context, resource: Int, textViewResourceId: Int) :
        super(context, resource, textViewResourceId)

    open fun getLabel(position: Int, item: T): CharSequence = item.toString()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // Row views that are not a CheckedTextView are returned unchanged.
        if (view is CheckedTextView) {
            val checkedView: CheckedTextView = view
            checkedView.isChecked = position == checkedPosition
            getItem(position)?.let {
                checkedView.text = getLabel(position, it)
            }
        }
        return view
    }
}
