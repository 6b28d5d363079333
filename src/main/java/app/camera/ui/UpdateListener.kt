/*
 * One update listener serving two targets picked by which. 0 feeds an Int frame value into a
 * ShutterButton's foreground level; any other value feeds a Float into a SpinnerDrawable angle.
 */
package app.camera.ui

import android.animation.ValueAnimator
import pl.seltavan.visuals.ShutterButton

internal class UpdateListener(other: Any?, which: Int) :
    ValueAnimator.AnimatorUpdateListener {
    private val target: Any? = other
    private val which = which
    @Override
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // target and value types must match which; a mismatch throws ClassCastException, and a
        // null target throws at the assertion.
        when (which) {
            0 -> {
                val button = target as ShutterButton?
                val level = animation?.getAnimatedValue() as Int
                button!!.getForeground().setLevel(level)
            }
            else -> {
                val spinner = target as SpinnerDrawable?
                val angle = animation?.getAnimatedValue() as Float
                spinner!!.angle = angle
                spinner.invalidateSelf()
            }
        }
    }
}
