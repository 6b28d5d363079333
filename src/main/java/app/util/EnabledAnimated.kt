package app.util

import android.view.View

/** Enables or disables the view; a disabled view is dimmed to half, fading there when animate is set. */
fun setEnabledAnimated(view: View, enabled: Boolean, animate: Boolean) {
    view.isEnabled = enabled
    val alpha = if (enabled) 1f else 0.5f
    if (animate) view.animate().alpha(alpha) else view.alpha = alpha
}
