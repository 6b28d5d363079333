/*
 * Lets the user type a custom aspect ratio in a preference dialog. While typing, an input filter
 * only shows or clears an error, and the OK button closes the dialog only on a complete ratio.
 * When the dialog closes with a positive result, the text is parsed. The ratio is then stored in
 * the config database on the io scheduler if it is not there yet, and it is selected if the
 * preference's listener accepts it.
 */
package app.ui.settings

import android.content.DialogInterface
import android.text.InputFilter
import android.text.TextUtils
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat
import app.camera.settings.AspectRatioEntity
import app.util.device.CameraUtils
import com.google.android.material.textfield.TextInputLayout
import io.noties.markwon.Markwon
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.regex.Pattern
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.config.prefs.AspectRatioListPreference

class AspectRatioDialog : PreferenceDialogFragmentCompat() {

    private val configs = ConfigDatabase.getInstance().configs()

    private lateinit var textInputLayout: TextInputLayout

    private lateinit var editView: TextView

    companion object {
        const val REQUEST_CODE_NONE = 0
    }

    override fun onBindDialogView(view: View) {
        textInputLayout = view.findViewById(R.id.textInputLayout)

        editView = view.findViewById(android.R.id.edit)
        // Five characters cover inputs such as "16:9" or "x1.33".
        editView.filters = arrayOf(InputFilter.LengthFilter(5), AspectRatioInputFilter())

        view.findViewById<TextView>(android.R.id.message).run {
            // The help text is read from a raw resource as UTF-8 and rendered as markdown with
            // Markwon.
            val textFormat = resources.openRawResource(R.raw.aspect_ratio_msg)
                .bufferedReader(Charsets.UTF_8)
                .use{ output -> output.readText() }
            visibility = View.VISIBLE
            Markwon.create(view.context).setMarkdown(this, textFormat)
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val aspectRatio = CameraUtils.parseAspectRatio(editView.text.toString())
            val exists = configs.hasAspectRatio(aspectRatio)
            // A ratio that is stored already is not added twice.
            val mapped = exists.filter { !it }
            val saving = mapped.flatMapCompletable { configs.insertAspectRatio(AspectRatioEntity(aspectRatio, true)) }
            // subscribes the save chain on the scheduler without waiting for its result
            saving.subscribeOn(Schedulers.io()).subscribe()
            // The save runs asynchronously, so the selection can change before it finishes. It
            // only changes when the preference's change listener accepts the ratio.
            if (preference.callChangeListener(aspectRatio)) {
                (preference as AspectRatioListPreference).run {
                    setSelectedRatio(aspectRatio)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // OK closes the dialog only on a whole ratio such as 16:9 or x1.33; anything else shows
        // an error and keeps the dialog open.
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val text = editView.text
            // For example, "4:3" and "x1.5" pass, while "16:" and "x12.5" fail, because the x form
            // allows only one digit before the point.
            if (!TextUtils.isEmpty(text) && Pattern.compile("\\d+:\\d+|x\\d\\.\\d+").matcher(text).matches()) {
                // Calling onClick records the positive button, so the dialog fragment passes true
                // to onDialogClosed when dismiss() closes it.
                onClick(dialog!!, DialogInterface.BUTTON_POSITIVE)
                dismiss()
            } else {
                textInputLayout.error = getString(R.string.incomplete_aspect_ratio_format)
            }
        }
    }

    inner class AspectRatioInputFilter: InputFilter {

        /**
         * Also matches partial input such as "16", "16:", "x" or "x1.", so the error shows only
         * once the text can no longer become a ratio.
         */
        private val pattern = Pattern.compile("\\d+:?\\d*|x\\d?\\.?\\d*")

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            // Builds the text as it would read after the edit, so the check sees the whole result
            // and not just the inserted characters.
            val result = StringBuilder(dest.toString())
            result.replace(dstart, dend, source.subSequence(start, end).toString())
            val matches = pattern.matcher(result).matches()
            if (!matches) {
                textInputLayout.error = getString(R.string.invalid_aspect_ratio_format, result)
            } else {
                textInputLayout.error = null
            }
            // Returning null keeps the edit as typed, so invalid text stays in the field and only
            // the error marks it.
            return null
        }
    }
}
