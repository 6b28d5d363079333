/*
 * Shows a single-choice list that keeps a value from android:entryValues and displays the matching
 * label from android:entries. The adapter holds the values, and both the summary and the row
 * labels find a label by looking up the value's index in entryValues. The starting value is the
 * persisted string if there is one, otherwise the XML default read as a string. setValue only
 * persists and notifies when the value really changes.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import androidx.preference.Preference
import pl.seltavan.R
import app.ui.settings.SingleChoiceAdapter as ChoiceAdapter

class SingleChoicePreference : BaseChoicePreference<CharSequence> {

    private var selectedValue: CharSequence? = null
    private var entries: Array<CharSequence> = arrayOf()
    /**
     * entries and entryValues are parallel arrays: the same index pairs a label with its value.
     */
    private var entryValues: Array<CharSequence> = arrayOf()

    private val adapterHolder = lazy { EntryAdapter(context) }

    init {
        // Label of the selected value, or the raw value when it has no entry
        setSummaryProvider(Preference.SummaryProvider<SingleChoicePreference> { preference ->
            val index = entryValues.indexOf(preference.selectedValue)
            // With entryValues ["a","b"] and entries ["Low","High"], "b" shows "High", while "c"
            // shows "c" unchanged.
            if (index >= 0) entries[index] else preference.selectedValue
        })
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SingleChoicePreference)
        entries = styledAttrs.getTextArray(R.styleable.SingleChoicePreference_android_entries)
        entryValues = styledAttrs.getTextArray(R.styleable.SingleChoicePreference_android_entryValues)
        styledAttrs.recycle()

        // The rows are the stored values, not the labels.
        adapter.addAll(entryValues.toList())
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SingleChoicePreference, defStyleAttr, defStyleRes)

        entries = styledAttrs.getTextArray(R.styleable.SingleChoicePreference_android_entries)
        entryValues = styledAttrs.getTextArray(R.styleable.SingleChoicePreference_android_entryValues)
        styledAttrs.recycle()

        adapter.addAll(entryValues.toList())
    }

    override val adapter: ChoiceAdapter<CharSequence> get() = adapterHolder.value

    /**
     * The XML default is read as a string, which onSetInitialValue then casts back.
     */
    override fun onGetDefaultValue(array: TypedArray, index: Int): Any? = array.getString(index)

    override fun onSetInitialValue(defaultValue: Any?) {
        // A persisted value wins over the default. defaultValue has to be a String or null for the
        // cast to hold.
        setValue(getPersistedString(defaultValue as String?))
    }

    override fun getSelectedItem() = selectedValue

    override fun setValue(newValue: CharSequence?) {
        // Content equality, with null equal to null, keeps a repeated pick from persisting again
        // or refreshing.
        val changed = !TextUtils.equals(selectedValue, newValue)
        selectedValue = newValue
        if (changed) {
            persistString(newValue.toString())
            notifyChanged()
        }
    }

    inner class EntryAdapter(context: Context) : ChoiceAdapter<CharSequence>(context) {
        /**
         * The label is found by the value's index in entryValues, since values may be removed.
         */
        override fun getLabel(pos: Int, item: CharSequence): CharSequence = entries[entryValues.indexOf(item)].toString()
    }
}
