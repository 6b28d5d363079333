/*
 * When the animation ends, clears both the shown and showing flags on the slider.
 * SliderActivateListener, by contrast, only sets shown.
 */
package app.drawables

import android.animation.Animator
import pl.seltavan.visuals.AdjustSlider

internal class SliderResetListener(private val slider: AdjustSlider) : Animator.AnimatorListener {

    override fun onAnimationEnd(animator: Animator) {
        slider.shown = false
        slider.showing = false
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
