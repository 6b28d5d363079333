/*
 * Wraps a TextView, enables vertical fading edges and saved text, and replaces the text only when
 * its content differs.
 */
package app.drawables

import android.text.TextUtils
import android.widget.TextView

internal class TextSetter(private val textView: TextView) {

    init {
        textView.isVerticalFadingEdgeEnabled = true
        textView.freezesText = true
    }

    fun setTextIfChanged(text: String) {
        if (!TextUtils.equals(textView.text, text)) {
            textView.text = text
        }
    }
}
