/*
 * Wraps a TextView, enabling a vertical fading edge and saved text state, and skips setText when
 * the text content is unchanged.
 */
package app.camera.ui

import android.text.TextUtils
import android.widget.TextView

class TextSetter(private val textView: TextView) {
    init {
        textView.isVerticalFadingEdgeEnabled = true
        textView.freezesText = true
    }

    fun setTextIfChanged(text: String) {
        if (TextUtils.equals(textView.getText(), text)) return
        textView.setText(text)
    }
}
