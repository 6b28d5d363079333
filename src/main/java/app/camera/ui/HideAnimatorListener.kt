/*
 * When the hide animation ends, clears both isFullyShown and showing on the AdjustSlider; the
 * start, repeat and cancel callbacks do nothing.
 */
package app.camera.ui

import android.animation.Animator
import timber.log.Timber
import pl.seltavan.visuals.AdjustSlider

class HideAnimatorListener(private val slider: AdjustSlider) :
    Animator.AnimatorListener {
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        Timber.d("endHide()")
        slider.isFullyShown = false
        slider.showing = false
    }

    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationStart(animator: Animator) {}
}
