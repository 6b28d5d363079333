/*
 * Sets slider.shown to true when the animation ends; the other three callbacks do nothing.
 */
package app.drawables

import android.animation.Animator
import pl.seltavan.visuals.AdjustSlider

internal class SliderActivateListener(private val slider: AdjustSlider) : Animator.AnimatorListener {

    override fun onAnimationEnd(animator: Animator) {
        slider.shown = true
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
