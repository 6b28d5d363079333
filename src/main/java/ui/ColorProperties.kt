package ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Property
import android.view.View

/** Animatable view properties that hold a colour. */
object ColorProperties {
    /** The view's solid background colour (transparent when the background is not a colour). */
    @JvmField
    val BACKGROUND_COLOR: Property<View, Int> = object : Property<View, Int>(Int::class.javaObjectType, "backgroundColor") {
        override fun get(view: View): Int = (view.background as? ColorDrawable)?.color ?: Color.TRANSPARENT

        override fun set(view: View, value: Int) = view.setBackgroundColor(value)
    }
}
