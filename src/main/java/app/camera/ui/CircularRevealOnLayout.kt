/*
 * Layout listener that removes itself on its first callback and then starts a circular reveal of
 * the view that fired it.
 */
package app.camera.ui

import android.view.View
import android.view.ViewAnimationUtils
import kotlin.math.hypot

class CircularRevealOnLayout : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        v.removeOnLayoutChangeListener(this)
        // The radius grows from 0 to hypot(right, bottom), so right 300 and bottom 400 end at 500.
        ViewAnimationUtils.createCircularReveal(
            v,
            v.left,
            v.top, 0f, hypot(right.toDouble(), bottom.toDouble()).toFloat()
        )
            .start()
    }
}
