/*
 * The base class for single-item choice preferences. Subclasses supply the adapter, report the
 * current item and accept the chosen one through setValue. Choosing an item is handled by
 * BaseChoiceClickListener, which is given both this preference and the popup.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.prefdialog.BaseChoiceClickListener
import app.ui.settings.SingleChoiceAdapter as ChoiceAdapter

/**
 * A preference that lets the user choose an item from a [app.prefdialog.ChoiceAdapter].
 *
 * Clicking on the preference opens a ListPopupWindow, anchored to the preference view, with the available items.
 */
abstract class BaseChoicePreference<T> : Preference {
    /**
     * This holds the last bound row, which is used as the popup anchor and touch target; it is
     * null until onBindViewHolder runs.
     */
    private var view: View? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Each access should return the same instance, because onClick reads positions from it and
     * sets checkedPosition on the adapter it gives the popup.
     */
    abstract val adapter: ChoiceAdapter<T>

    /**
     * Returns the currently selected item, or null if there is none.
     */
    abstract fun getSelectedItem(): T?

    abstract fun setValue(newValue: T?)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        view = holder.itemView
    }

    override fun onClick() {
        val listPopupWindow = ListPopupWindow(context)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.anchorView = view
        listPopupWindow.isModal = true
        listPopupWindow.setDropDownGravity(Gravity.START)
        // The drag-to-open listener replaces any touch listener on the row. It lets a press that
        // starts on the row open the popup and drag into the list.
        val touchListener = view?.let { listPopupWindow.createDragToOpenListener(it) }
        view?.setOnTouchListener(touchListener)
        listPopupWindow.setOnItemClickListener(BaseChoiceClickListener(this, listPopupWindow))
        val selected = getSelectedItem()
        // When nothing is selected, both the checked mark and the list selection get -1.
        val selectedPosition = if (selected != null) adapter.getPosition(selected) else -1
        adapter.checkedPosition = selectedPosition
        listPopupWindow.show()
        // ListPopupWindow only applies a selection while it is showing, so this call has to follow
        // show().
        listPopupWindow.setSelection(selectedPosition)
    }
}
