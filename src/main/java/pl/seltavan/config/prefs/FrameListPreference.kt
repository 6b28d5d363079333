/*
 * Offers a choice among the frame sizes of the currently selected format in a popup anchored to
 * the preference row, and stores the choice as a persisted int. setFormats only replaces the
 * formats array and refreshes the row. The size list is rebuilt from the current selection on each
 * click and sorted by pixel count. FormatFrameSelection.select turns the array and the persisted
 * int into the selected format and frame, which feed both the summary and the checked row.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.ListPopupWindow
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.camera.settings.FormatFrameSelection
import app.ui.settings.SingleChoiceAdapter as ChoiceAdapter
import app.prefdialog.ChoiceItemClickListener
import pl.seltavan.jni.FormatDesc
import pl.seltavan.jni.FrameDesc

/**
 * List preference for the frame sizes of the selected format.
 */

class FrameListPreference : Preference {
    /**
     * Empty until setFormats is called; while it is empty, clicks do nothing and the summary reads
     * "No configs available".
     */
    @JvmField
    var formats = arrayOf<FormatDesc>()

    private var anchorView: View? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Row view from the latest bind, used as the popup anchor; null until the first bind.
        anchorView = holder.itemView
    }

    override fun onClick() {
        // Without a selection there is no format whose sizes could be listed, so the click is
        // ignored.
        val selection = getSelectedFrame() ?: return

        val adapter = FrameSizeAdapter(context)
        val frameDescs = selection.format.frameDescs
        // Sorts ascending by width times height, so 640x480 (307200) comes before 1280x720
        // (921600); the sort is stable, so equal areas keep their source order.
        val sorted = frameDescs.sortedArrayWith(compareBy<FrameDesc> { d -> d.width * d.height })
        adapter.addAll(sorted.toList())

        val popup = ListPopupWindow(context).also {
            it.setAdapter(adapter)
            it.anchorView = anchorView
            it.isModal = true
        }

        // The listener receives this click's fresh adapter together with the preference and the
        // popup.
        popup.setOnItemClickListener(ChoiceItemClickListener(adapter, this, popup, 1))

        val selected = getSelectedFrame()
        val selectedPos = if (selected != null) {
            // getPosition gives -1 when the selected frame is not in the list, the same value as
            // INVALID_POSITION.
            adapter.getPosition(selected.frame)
        } else AdapterView.INVALID_POSITION

        adapter.checkedPosition = selectedPos
        popup.show()
        popup.setSelection(selectedPos)
    }

    /**
     * Sets the supported format descriptors and refreshes the preference.
     *
     * @param formats formats
     */
    public override fun persistInt(value: Int) = super.persistInt(value)

    /**
     * persistInt and notifyChanged are public so code outside the Preference hierarchy can store
     * the chosen value and refresh the row.
     */
    public override fun notifyChanged() = super.notifyChanged()

    fun setFormats(formats: Array<FormatDesc>) {
        // There is no adapter to refill here, since onClick builds a new one on each click.
        this.formats = formats
        notifyChanged()
    }

    override fun getSummary(): CharSequence? {
        // Shows the selected size as width x height, for example 1920x1080.
        return getSelectedFrame()?.let { sel ->
            sel.frame.width.toString() + "x" + sel.frame.height
        } ?: "No configs available"
    }

    private fun getSelectedFrame(): FormatFrameSelection? {
        val formats = if (formats.isEmpty()) return null else formats
        val persisted = getPersistedInt(-1)
        return FormatFrameSelection.select(formats, persisted)
    }

    internal inner class FrameSizeAdapter(context: Context) : ChoiceAdapter<FrameDesc>(context) {
        override fun getLabel(i: Int, item: FrameDesc): CharSequence {
            val desc = item as FrameDesc
            // Uses the same width x height text as the summary, so the checked row matches it.
            return desc.width.toString() + "x" + desc.height
        }

    }
}
