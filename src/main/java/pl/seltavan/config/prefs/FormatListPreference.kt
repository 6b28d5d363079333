/*
 * Offers a choice among format descriptors in a popup list anchored to the preference row and
 * stores the choice as a persisted int. setFormats fills both the formats array and the shared
 * adapter, so the popup and the summary reflect only the formats it last received.
 * getSelectedFormat combines that array with the persisted int through FormatFrameSelection and
 * returns null when no formats are set; both the summary and the checked row come from it.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.ListPopupWindow
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.camera.settings.FormatFrameSelection
import app.ui.settings.SingleChoiceAdapter as ChoiceAdapter
import app.prefdialog.FormatClickListener
import pl.seltavan.jni.FormatDesc

class FormatListPreference : Preference {
    /**
     * Empty until setFormats is called; while it is empty there is no selection and the summary
     * reads "No configs available".
     */
    @JvmField var formats = arrayOf<FormatDesc>()
    private var anchorView: View? = null

    /**
     * A single adapter reused by every popup; setFormats keeps it in step with formats.
     */
    @JvmField val formatAdapter: ColorFormatAdapter = ColorFormatAdapter(context)


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Remembers the row view from the latest bind so the popup can anchor to it; null until
        // the first bind.
        anchorView = holder.itemView
    }

    override fun onClick() {
        val adapter = formatAdapter
        val popup = ListPopupWindow(context).also {
            it.setAdapter(adapter)
            it.anchorView = anchorView
            it.isModal = true
            it.setDropDownGravity(Gravity.START)
        }

        // Lets a press-and-drag on the row open the popup; both steps are skipped while no row has
        // been bound.
        val dragListener = anchorView?.let { popup.createDragToOpenListener(it) }
        anchorView?.setOnTouchListener(dragListener)

        popup.setOnItemClickListener(FormatClickListener(this, popup))

        val selected = getSelectedFormat()
        // ArrayAdapter.getPosition returns -1 for a descriptor not in the adapter, the same value
        // as INVALID_POSITION.
        val selectedPos = if (selected != null) {
            adapter.getPosition(selected.format)
        } else AdapterView.INVALID_POSITION

        adapter.checkedPosition = selectedPos
        popup.show()
        // The selection is set after show, once the popup's list exists to scroll to the checked
        // row.
        popup.setSelection(selectedPos)
    }

    /**
     * Sets the supported format descriptors and refills the list.
     *
     * @param formats format descriptors.
     */
    public override fun persistInt(value: Int) = super.persistInt(value)

    /**
     * persistInt and notifyChanged are widened to public so code outside the Preference hierarchy
     * can store a chosen value and refresh the row.
     */
    public override fun notifyChanged() = super.notifyChanged()

    fun setFormats(formats: Array<FormatDesc>) {
        this.formats = formats
        // Clearing first replaces the list instead of appending to it.
        formatAdapter.clear()
        formatAdapter.addAll(formats.asList())
        notifyChanged()
    }

    override fun getSummary(): CharSequence? {
        return getSelectedFormat()?.format?.colorFormat?.name ?: "No configs available"
    }

    fun getSelectedFormat(): FormatFrameSelection? {
        // Returns null at once for an empty array; -1 is passed to FormatFrameSelection.select
        // when no int has been stored.
        val formats = if (formats.isEmpty()) return null else formats
        val persisted = getPersistedInt(-1)
        return FormatFrameSelection.select(formats, persisted)
    }

    inner class ColorFormatAdapter(context: Context) : ChoiceAdapter<FormatDesc>(context) {
        /**
         * The label is the color format's name, the same text the summary shows for the selected
         * entry.
         */
        override fun getLabel(i: Int, item: FormatDesc): CharSequence {
            val desc = item as FormatDesc
            return desc.colorFormat.name
        }
    }
}
