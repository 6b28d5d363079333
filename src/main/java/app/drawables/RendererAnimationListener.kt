/*
 * Passes a ValueAnimator's value to a RecordButtonDrawable. Kind 0 sets scale from a Float and
 * redraws; any other kind sets fillColor from an Int.
 */
package app.drawables

import android.animation.ValueAnimator

class RendererAnimationListener(private val target: RecordButtonDrawable, private val kind: Int) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                target.scale = animation.animatedValue as Float
                target.invalidateSelf()
            }
            else -> target.fillColor = animation.animatedValue as Int
        }
    }
}
