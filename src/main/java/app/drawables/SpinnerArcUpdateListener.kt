/*
 * Serves SpinnerDrawable's animators. Kind 0 writes the Float value to sweep and redraws; any
 * other kind writes the Int value to activeColor without redrawing.
 */
package app.drawables

import android.animation.ValueAnimator

class SpinnerArcUpdateListener(
    private val drawable: SpinnerDrawable,
    private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                drawable.sweep = animation.animatedValue as Float
                drawable.invalidateSelf()
            }
            else -> drawable.activeColor = animation.animatedValue as Int
        }
    }
}
