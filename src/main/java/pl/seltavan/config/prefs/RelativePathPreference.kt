/*
 * Lets the user pick one of two relative media paths, either AppSettings.DEFAULT_RECORD_PATH or a
 * folder under Pictures, and stores the pick as a string preference. Each pick is also passed on
 * to AppSettings: a path under DCIM goes through unchanged, and any other path sets a fixed folder
 * under Movies. The summary reads back from AppSettings, so it can show one line or two. The
 * adapter rows come from paths, and their labels come from the XML entries at the same position.
 */
package pl.seltavan.config.prefs

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.util.AttributeSet
import androidx.preference.Preference
import pl.seltavan.R
import app.camera.settings.AppSettings
import app.ui.settings.SingleChoiceAdapter as ChoiceAdapter

class RelativePathPreference : BaseChoicePreference<CharSequence> {

    private var selectedValue: CharSequence? = null
    private var entries: Array<CharSequence> = arrayOf()
    /**
     * Adapter items in this order. getLabel labels them by position, so entries[0] labels
     * DEFAULT_RECORD_PATH and entries[1] labels the Pictures folder.
     */
    private val paths = arrayOf(
        AppSettings.DEFAULT_RECORD_PATH,
        "${Environment.DIRECTORY_PICTURES}/nExt Camera"
    ).toList()
    /**
     * AppSettings is built on first use, and the summary provider and setValue share that one
     * instance.
     */
    private val pathHelperHolder: Lazy<AppSettings> = lazy { AppSettings(context) }
    private val pathHelper: AppSettings get() = pathHelperHolder.value

    private val adapterHolder = lazy { RelativePathAdapter(context) }

    init {
        // One path when videos share the photo folder under DCIM, otherwise photo and video paths
        setSummaryProvider(Preference.SummaryProvider<RelativePathPreference> { preference ->
            val photoValue = preference.selectedValue ?: pathHelper.getRelativePath(1)
            // For example, "DCIM/Camera" shows as "/DCIM/Camera" alone, while a Pictures path adds
            // a second line from getRelativePath(2).
            if (photoValue.startsWith(Environment.DIRECTORY_DCIM)) {
                "/$photoValue"
            } else {
                val other = pathHelper.getRelativePath(2)
                "/$photoValue\n/$other"
            }
        })
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SingleChoicePreference)
        // entries needs at least as many items as paths, because labels are read by index.
        entries = styledAttrs.getTextArray(R.styleable.SingleChoicePreference_android_entries)
        styledAttrs.recycle()
        // Only the attribute-taking constructors fill the adapter.
        adapter.addAll(paths)
    }


    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : this(context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SingleChoicePreference, defStyleAttr, defStyleRes)
        entries = styledAttrs.getTextArray(R.styleable.SingleChoicePreference_android_entries)
        styledAttrs.recycle()
        adapter.addAll(paths)
    }

    override val adapter: ChoiceAdapter<CharSequence> get() = adapterHolder.value

    override fun getSelectedItem() = selectedValue

    override fun onSetInitialValue(defaultValue: Any?) {
        // The XML default is ignored, so a fresh install always starts at DEFAULT_RECORD_PATH.
        setValue(getPersistedString(AppSettings.DEFAULT_RECORD_PATH))
    }

    override fun setValue(value: CharSequence?) {
        // TextUtils.equals compares content and treats two nulls as equal, so picking the current
        // path again skips persisting and the AppSettings update.
        val changed = !TextUtils.equals(selectedValue, value)
        selectedValue = value
        if (changed) {
            persistString(value.toString())

            // Videos follow the photo folder only when it lies under DCIM
            if (value.toString().startsWith(Environment.DIRECTORY_DCIM)) {
                pathHelper.setRelativePath(value.toString())
            } else {
                pathHelper.setRelativePath("${Environment.DIRECTORY_MOVIES}/nExt Camera")
            }

            // Refreshes the summary, which depends on both the stored value and AppSettings.
            notifyChanged()
        }
    }

    inner class RelativePathAdapter(context: Context) : ChoiceAdapter<CharSequence>(context) {

        /**
         * The label comes from the row position, not from the item text.
         */
        override fun getLabel(pos: Int, item: CharSequence): CharSequence = entries[pos].toString()
    }
}
