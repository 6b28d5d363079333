/*
 * Mirror of HideAnimatorListener: when the show animation ends, it sets both isFullyShown and
 * showing on the AdjustSlider to true.
 */
package app.camera.ui

import android.animation.Animator
import timber.log.Timber
import pl.seltavan.visuals.AdjustSlider

class ShowAnimatorListener(private val slider: AdjustSlider) :
    Animator.AnimatorListener {
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        Timber.d("endShow()")
        slider.isFullyShown = true
        slider.showing = true
    }

    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationStart(animator: Animator) {}
}
