/*
 * Adapts an Animator listener so that the wrapped Supplier0 runs whenever an animation ends; the
 * start, repeat and cancel callbacks do nothing.
 */
package app.camera.ui

import android.animation.Animator
import app.func.Supplier0

internal class AnimatorEndCallback(private val callback: Supplier0<*>) :
    Animator.AnimatorListener {
    @Override
    override fun onAnimationCancel(animation: Animator) {
    }

    @Override
    override fun onAnimationEnd(animation: Animator) {
        callback.get2()
    }

    @Override
    override fun onAnimationRepeat(animation: Animator) {}

    @Override
    override fun onAnimationStart(animation: Animator) {}
}
