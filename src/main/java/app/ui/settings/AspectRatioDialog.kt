package app.ui.settings

import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import java.util.Objects
import java.util.regex.Pattern
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.config.prefs.AspectRatioListPreference

class AspectRatioDialog : androidx.preference.a_2() {

    private val configs = ConfigDatabase.getInstance().configs()

    private lateinit var textInputLayout: TextInputLayout

    private lateinit var editView: TextView

    companion object {
        const val REQUEST_CODE_NONE = 0
    }

    override fun L0(view: View) {
        textInputLayout = view.findViewById(R.id.textInputLayout)

        editView = view.findViewById(android.R.id.edit)
        // At most five characters. The second filter never rejects input because it returns null;
        // it only sets the error text.
        editView.filters = arrayOf(InputFilter.LengthFilter(5), AspectRatioInputFilter())

        view.findViewById<TextView>(android.R.id.message).run {
            // The message is read whole as UTF-8, and use closes the reader even if reading fails.
            val textFormat = L().openRawResource(R.raw.aspect_ratio_msg)
                .bufferedReader(Charsets.UTF_8)
                .use{ output -> output.readText() }
            visibility = View.VISIBLE
            y6.e_2.a(view.context).b(this, textFormat)
        }
    }

    override fun N0(positiveResult: Boolean) {
        if (positiveResult) {
            val aspectRatio = h8.b_2.x(editView.text.toString())
            val exists = configs.existsForAspectRatio(aspectRatio)
            val mapped = n7.a_2(exists, b1.b_2.I)
            val saving = n7.b_2(mapped, b1.g_2(this, aspectRatio))
            // subscribes the save chain on the scheduler without waiting for its result
            val scheduler = v7.a_2.b
            // A null scheduler fails here with this message before anything is subscribed.
            Objects.requireNonNull(scheduler, "scheduler is null")
            val observer = l7.g_2()
            try {
                val subscribeOn = m7.e_2(observer, saving)
                i7.c_2.e(observer, subscribeOn)
                val task = scheduler.b(subscribeOn)
                i7.c_2.c(subscribeOn.b, task)
            } catch (e: NullPointerException) {
                throw e
            } catch (e: Throwable) {
                y2.b_2.z(e)
                u7.a_2.c(e)
                val wrapped = NullPointerException("Actually not, but can't pass out an exception otherwise...")
                wrapped.initCause(e)
                throw wrapped
            }
            // The save runs asynchronously, so the selection can change before it finishes. It
            // only changes when K0().a accepts the ratio.
            if (K0().a(aspectRatio)) {
                (K0() as AspectRatioListPreference).run {
                    selectedRatio = aspectRatio
                }
            }
        }
    }

    override fun g0() {
        O = true
        (s0 as AlertDialog).c.o.setOnClickListener(MultiClickListener(this))
    }

    inner class AspectRatioInputFilter: InputFilter {

        /**
         * Matches the whole text: digits with an optional colon and more digits, such as "16:9" or
         * "16:" mid-typing, or an "x" form such as "x1.5".
         */
        private val pattern = Pattern.compile("\\d+:?\\d*|x\\d?\\.?\\d*")

        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            // Rebuilds the text as it will read after the edit, because the filter receives only
            // the change.
            val result = StringBuilder(dest.toString())
            result.replace(dstart, dend, source.subSequence(start, end).toString())
            val matches = pattern.matcher(result).matches()
            if (!matches) {
                textInputLayout.error = Q(R.string.invalid_aspect_ratio_format, result)
            } else {
                textInputLayout.error = null
            }
            return null
        }
    }
}
