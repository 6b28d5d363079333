/*
 * Shows the about screen by reading a raw markdown resource, filling its format placeholder from a
 * fixed string, and rendering it with Markwon into the layout's text view. Markwon is created in
 * onAttach and the binding in onCreateView, so both exist when onViewCreated renders. The title is
 * set on each start.
 */
package pl.seltavan.config

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import pl.seltavan.databinding.FragAboutBinding
import io.noties.markwon.Markwon
import pl.seltavan.R

class AboutFragment : Fragment() {
    lateinit var binder: FragAboutBinding
    lateinit var markwon: Markwon

    override fun onAttach(context: Context) {
        super.onAttach(context)
        markwon = Markwon.create(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.frag_about, container, false)
        // The layout root must be a ScrollView holding a view with the id android.R.id.text1.
        // Without it this throws, naming the missing resource.
        val text1 = ViewBindings.findChildViewById<TextView>(view, android.R.id.text1)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(android.R.id.text1)
            )
        binder = FragAboutBinding(view as ScrollView, text1)
        return binder.root
    }

    override fun onStart() {
        super.onStart()
        activity?.setTitle(getString(R.string.about))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        resources.openRawResource(R.raw.about).bufferedReader().use {
            // The format specifiers in the raw text are filled from this single argument.
            val licenseMessage = String.format(it.readText(), "1.79-daydream")
            markwon.setMarkdown(binder.text1, licenseMessage)
        }
    }
}
