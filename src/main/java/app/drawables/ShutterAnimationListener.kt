/*
 * Writes animator values to one of two targets, chosen by the public constructor used. A
 * ShutterButton gets its foreground level from an Int. A RotatingPatternDrawable gets its angle
 * from a Float and is redrawn. The private kind value decides which cast is applied.
 */
package app.drawables

import android.animation.ValueAnimator
import pl.seltavan.visuals.ShutterButton

class ShutterAnimationListener private constructor(
    private val target: Any,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {

    constructor(shutterButton: ShutterButton) : this(shutterButton, 0)

    constructor(strokeDrawable: RotatingPatternDrawable) : this(strokeDrawable, 1)

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> (target as ShutterButton).apply {
                foreground.level = animator.animatedValue as Int
            }
            else -> (target as RotatingPatternDrawable).apply {
                angle = animator.animatedValue as Float
                invalidateSelf()
            }
        }
    }

}
