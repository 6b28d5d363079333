/*
 * Exposes an ImageView's tint as an Int Property that animators can drive. Reading gives the tint
 * list's default colour, or 0 when no tint is set.
 */
package app.drawables

import android.content.res.ColorStateList
import android.util.Property
import android.widget.ImageView

internal object ImageTintProperty {

    val TINT = object : Property<ImageView, Int>(Int::class.java, "tint") {
        override fun get(view: ImageView): Int {
            return view.imageTintList?.defaultColor ?: 0
        }

        override fun set(view: ImageView, value: Int) {
            view.imageTintList = ColorStateList.valueOf(value)
        }
    }
}
