/*
 * A node that fades by running an opacity animation on the engine. It keeps the last fade in
 * animation so that a new fade-out can stop it first.
 */
package app.vr

import app.callbacks.CallbackDispatcher
import app.transport.TransportCallback
import com.samsungxr.SXRContext
import com.samsungxr.SXRNode
import com.samsungxr.animation.SXRAnimation
import com.samsungxr.animation.SXROpacityAnimation

open class FadeNode(sxrContext: SXRContext, percentX: Float, percentY: Float) :
    SXRNode(sxrContext, percentX, percentY) {
    var animation: SXRAnimation? = null
    fun fadeTo(opacity: Float, duration: Float, callback: TransportCallback?): SXRAnimation {
        // Starts at once and returns the running animation; the finish dispatcher receives
        // callback, which may be null.
        return SXROpacityAnimation(this, duration, opacity)
            .setOnFinish(CallbackDispatcher(callback))
            .start(sxrContext.animationEngine)
    }

    fun fadeOut(callback: TransportCallback?) {
        if (isEnabled) {
            animation?.let {
                sxrContext.animationEngine.stop(it)
            }
            // Fading out takes 0.5 and runs only while the node is enabled. The callback is
            // wrapped in a TransportCallback together with this node.
            animation = fadeTo(0f, 0.5f, TransportCallback(this, callback))
        }
    }
}
