/*
 * Builds the about dialog for the leanback preference screen. It inflates the layout under the
 * preference theme and checks that the title, title container and message views exist. It then
 * puts the about title in the header and renders a raw markdown resource into the message view.
 * The binding is only assigned inside onCreateView, so it must not be read before the view is
 * created.
 */
package pl.seltavan.tv.prefs

import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.preference.LeanbackPreferenceDialogFragmentCompat
import androidx.viewbinding.ViewBindings
import app.ui.binding.HeaderViews
import io.noties.markwon.Markwon
import pl.seltavan.R

class LeanbackAboutFragment : LeanbackPreferenceDialogFragmentCompat() {
    lateinit var binding: HeaderViews

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val typedValue = TypedValue()
        requireActivity().theme.resolveAttribute(R.attr.preferenceTheme, typedValue, true)
        // resourceId stays 0 when the activity theme supplies no preference theme, so the leanback
        // overlay is used as the fallback.
        val theme = if (typedValue.resourceId == 0) {
            R.style.PreferenceThemeOverlayLeanback
        } else {
            typedValue.resourceId
        }
        val wrappedInflater = inflater.cloneInContext(ContextThemeWrapper(activity, theme))
        val view = wrappedInflater.inflate(R.layout.tv_about_fragment, container, false)
        val dtTitle = ViewBindings.findChildViewById<View>(view, R.id.decor_title) as TextView?
        val dtTitleContainer = ViewBindings.findChildViewById<View>(view, R.id.decor_title_container) as FrameLayout?
        val message = ViewBindings.findChildViewById<View>(view, android.R.id.message) as TextView?

        if (dtTitle == null || dtTitleContainer == null || message == null) {
            // Views are checked in this order, so when several are absent only the first missing
            // one is named in the exception.
            val missingId = when {
                dtTitle == null -> R.id.decor_title
                dtTitleContainer == null -> R.id.decor_title_container
                else -> android.R.id.message
            }
            val resName = view.getResources().getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resName")
        }

        binding = HeaderViews(view as LinearLayout, dtTitle, message)
        val title = getString(R.string.about)

        if (!title.isNullOrEmpty()) {
            binding.titleText.text = title
        }

        val subtitleText = binding.subtitleText
        resources.openRawResource(R.raw.about).bufferedReader().use {
            // The raw text is used as a format string, so a literal percent sign in the file must
            // be doubled or formatting throws; use closes the reader even if rendering fails.
            val bodyString = String.format(it.readText(), "1.79-daydream")
            subtitleText.visibility = View.VISIBLE
            Markwon.create(requireContext()).setMarkdown(subtitleText, bodyString)
        }
        return binding.container
    }
}
