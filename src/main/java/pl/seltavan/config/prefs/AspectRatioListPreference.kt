package pl.seltavan.config.prefs

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.preference.DialogPreference
import androidx.preference.PreferenceViewHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import app.ui.settings.SingleChoiceAdapter as ChoiceAdapter
import app.prefdialog.ChoiceItemClickListener
import app.prefdialog.DeletePopupListener
import app.prefdialog.RemoveItemClickListener
import app.camera.settings.AspectRatio
import app.camera.settings.AspectRatioEntity
import app.camera.settings.CameraRepository
import app.util.device.CameraUtils

/**
 * DialogPreference that shows a list of aspect ratios.
 * User can choose one from the list or add a new one.
 */
class AspectRatioListPreference(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    DialogPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Map of aspect ratio entry values to their labels.
     */
    private val entryLabels = LinkedHashMap<CharSequence, CharSequence>()

    /**
     * Aspect ratio options read from the entry values.
     */
    private val ratioItems: List<AspectRatioEntity>

    /** View used for anchoring popup windows to. */
    var anchorView: View? = null
        private set

    /**
     * Taken from the database singleton once, when the preference is constructed.
     */
    val configs: CameraRepository = ConfigDatabase.getInstance().configs()

    /**
     * Currently selected aspect ratio.
     */
    var selectedRatio: AspectRatio? = null
        private set

    /** Subscriptions of the config queries. */
    val compositeDisposable = CompositeDisposable()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.preferenceStyle)

    constructor(context: Context) : this(context, null)

    /**
     * Dialog texts and layout are set before the XML arrays are read, so they do not depend on
     * those arrays.
     */
    init {
        dialogLayoutResource = R.layout.dialog_add_aspect_ratio
        dialogTitle = context.getString(R.string.add_aspect_ratio_title)
        positiveButtonText = context.getString(android.R.string.ok)
        negativeButtonText = context.getString(R.string.cancel)
        // The label of the selected ratio, or the ratio itself when it has none; "0" when none is
        // selected.
        summaryProvider = SummaryProvider<AspectRatioListPreference> { preference ->
            val aspectRatio = preference.selectedRatio ?: CameraUtils.parseAspectRatio("0")
            entryLabels[CameraUtils.formatAspectRatio(aspectRatio)] ?: CameraUtils.formatAspectRatio(aspectRatio)
        }

        // Read the aspect ratio entry values and their labels.
        val arr = context.obtainStyledAttributes(
            attrs, androidx.preference.R.styleable.ListPreference, defStyleAttr, defStyleRes)
        // zip pairs values with labels by position and stops at the shorter array. A value without
        // a label is left out of entryLabels but is still parsed into ratioItems.
        val entryValues = arr.getTextArray(1)
        val entries = arr.getTextArray(0)
        // The typed array is recycled only after both arrays have been copied out.
        arr.recycle()

        // Map each aspect ratio entry value to its label.
        entryValues.zip(entries).toMap(entryLabels)

        // Parse the entry values into list items.
        ratioItems = entryValues
            .map { CameraUtils.parseAspectRatio(it.toString()) }
            .map { AspectRatioEntity(it, false) }
            .toList()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        anchorView = holder.itemView
        holder.itemView.setOnLongClickListener(DeletePopupListener(this))
    }

    override fun onClick() {
        // Built-in ratios first; the config query result is delivered on the main thread.
        val adapter = AddItemAdapter(context)
        adapter.addAll(ratioItems)
        // The subscription goes into compositeDisposable, so onDetached() clears it with the rest.
        configs.listAspectRatios()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { list -> adapter.addAll(list); showPopup(adapter) }
            .addTo(compositeDisposable)
    }

    override fun onDetached() {
        super.onDetached()
        compositeDisposable.clear()
    }

    /**
     * Displays a popup list anchored to [anchorView], with items from the
     * given adapter.
     */
    fun showPopup(adapter: ChoiceAdapter<AspectRatioEntity>) {
        // An AddItemAdapter never reaches this branch, because its trailing add cell keeps its
        // count at one or more.
        if (adapter.count == 0) {
            return
        }
        val popupWindow =
            ListPopupWindow(context)
        popupWindow.setAdapter(adapter)
        popupWindow.anchorView = anchorView
        popupWindow.isModal = true
        popupWindow.setDropDownGravity(Gravity.START)
        popupWindow.anchorView?.setOnTouchListener(popupWindow.createDragToOpenListener(popupWindow.anchorView))
        popupWindow.setOnItemClickListener(
            ChoiceItemClickListener(adapter, this, popupWindow, 0))
        // -1 means no row is highlighted, either when nothing is selected or when the selected
        // ratio matches no row. Matching uses equality of aspectRatio.
        val selItemIndex: Int =
            if (selectedRatio != null) {
                (0 until adapter.count)
                    .firstOrNull {
                        // getItem returns null for the add cell, hence the safe call.
                        adapter.getItem(it)?.aspectRatio == selectedRatio
                    } ?: -1
            } else {
                -1
            }
        adapter.checkedPosition = selItemIndex
        popupWindow.show()
        popupWindow.setSelection(selItemIndex)
    }

    fun setSelectedRatio(ratio: AspectRatio?) {
        val changed = ratio != selectedRatio
        selectedRatio = ratio
        // Clearing to null or setting the same ratio again only updates the field; nothing else is
        // called.
        if (changed && ratio != null) {
            persistString(CameraUtils.formatAspectRatio(ratio))
            notifyChanged()
        }
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // When nothing is persisted, "0" is parsed instead; defaultValue is not read.
        setSelectedRatio(CameraUtils.parseAspectRatio(getPersistedString("0")))
    }

    /**
     * Adapter listing aspect ratios, each with a remove button.
     */
    inner class RemovableAdapter(context: Context)
        : ChoiceAdapter<AspectRatioEntity>(context, R.layout.list_item_add_del, android.R.id.text1) {

        override fun getLabel(index: Int, item: AspectRatioEntity): CharSequence {
            val ratioName = CameraUtils.formatAspectRatio(item.aspectRatio)
            // Ratios that are missing from the XML entry values are shown by their formatted
            // string.
            return entryLabels[ratioName] ?: ratioName
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val v = super.getView(position, view, parent)
            val actionButton = v.findViewById<TextView>(android.R.id.text1)
            val item = getItem(position)!!
            actionButton.text = getLabel(position, item)
            v.findViewById<View>(android.R.id.button1)
                .setOnClickListener(
                    RemoveItemClickListener(this@AspectRatioListPreference, item, this))
            return v
        }
    }

    /**
     * Adapter listing aspect ratios followed by an "add" item.
     */
    inner class AddItemAdapter(context: Context) : ChoiceAdapter<AspectRatioEntity>(context) {

        private val inflater = LayoutInflater.from(context)

        /**
         * Returns 0 for aspect ratio cells and 1 for the trailing "add" cell.
         */
        override fun getItemViewType(position: Int) = if (position < count - 1) {
            0
        } else {
            1
        }

        /**
         * Number of view types displayed in the list.
         */
        override fun getViewTypeCount() = 2

        /**
         * Number of cells displayed in the list: the aspect ratios plus
         * the "add" cell.
         */
        override fun getCount() = super.getCount() + 1 // "Add" item

        /**
         * count includes the add cell. For example, with 3 ratios count is 4: positions 0 to 2
         * return ratios, and position 3 returns null.
         */
        override fun getItem(position: Int): AspectRatioEntity? {
            return if (position < count - 1) super.getItem(position) else null
        }

        override fun getLabel(index: Int, item: AspectRatioEntity): CharSequence {
            val ratioStr = CameraUtils.formatAspectRatio(item.aspectRatio)
            return entryLabels[ratioStr] ?: ratioStr
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            // The two view types keep recycled add cells and ratio cells apart, so a reused view
            // always matches its position's type.
            val v =
                when (getItemViewType(position)) {
                    // Last one is the "add" item.
                    1 -> view ?: inflater.inflate(R.layout.list_item_add,
                        parent, false)
                    // Cells with aspect ratios.
                    else -> super.getView(position, view, parent)
                }
            return v
        }
    }
}
