/*
 * Node whose opacity is animated on the context's animation engine; fadeAnimation keeps the
 * running fade so the next fade can stop it first.
 */
package app.feedback

import com.samsungxr.SXRContext
import com.samsungxr.SXRNode
import com.samsungxr.animation.SXRAnimation
import com.samsungxr.animation.SXROpacityAnimation

open class FadingNode(context: SXRContext) : SXRNode(context, 1f, 1f) {

    var fadeAnimation: SXRAnimation? = null

    fun fade(toOpacity: Float, duration: Float, onFinish: NodeDisabler?): SXRAnimation {
        return SXROpacityAnimation(this, duration, toOpacity).setOnFinish(FinishAction(onFinish, 0)).start(sxrContext.animationEngine)
    }

    /**
     * Acts only on enabled nodes, fading to opacity 0 over 0.5 with a NodeDisabler for this node
     * as the finish action.
     */
    fun fadeIn() {
        if (isEnabled) {
            fadeAnimation?.let { sxrContext.animationEngine.stop(it) }
            fadeAnimation = fade(0.0f, 0.5f, NodeDisabler(this))
        }
    }
}
