/*
 * Part of the GL surface stand-in (see GlSurfaceBase.kt): the zoom and pan of one surface, kept in
 * a viewport and moved by androidx.dynamicanimation springs and flings, with the pan limited to
 * the part of the zoomed content that overhangs the view.
 */
package app.render

import android.graphics.PointF
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

class SurfaceTransform {
    class Viewport {
        var halfWidth = 0f
        var halfHeight = 0f
        var viewWidth = 0f
        var viewHeight = 0f
        var panX = 0f
        var panY = 0f
        var scale = 1f
        var rotationX = 0f
        var rotationY = 0f

        fun setRotation(x: Float, y: Float) {
            rotationX = x
            rotationY = y
        }

        fun setContentSize(width: Float, height: Float) {
            halfWidth = width / 2f
            halfHeight = height / 2f
        }

        fun setViewSize(width: Float, height: Float) {
            viewWidth = width
            viewHeight = height
        }
    }

    val viewport = Viewport()
    val offset = PointF()

    private fun property(name: String, get: (Viewport) -> Float, set: (Viewport, Float) -> Unit) =
        object : FloatPropertyCompat<Viewport>(name) {
            override fun getValue(target: Viewport) = get(target)
            override fun setValue(target: Viewport, value: Float) = set(target, value)
        }

    private val panXProperty = property("panX", { it.panX }, { v, x -> v.panX = x })
    private val panYProperty = property("panY", { it.panY }, { v, y -> v.panY = y })

    val scaleSpring = SpringAnimation(viewport, property("scale", { it.scale }, { v, s -> v.scale = s }), 1f)
    val springX = SpringAnimation(viewport, panXProperty, 0f).apply { spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY }
    val springY = SpringAnimation(viewport, panYProperty, 0f).apply { spring.dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY }
    val flingX = FlingAnimation(viewport, panXProperty)
    val flingY = FlingAnimation(viewport, panYProperty)

    /** How far the zoomed content overhangs the view on each side, or 0 when it fits. */
    fun maxOffsetX() = maxOf(0f, viewport.halfWidth * 2f * scaleSpring.spring.finalPosition - viewport.viewWidth) / 2f

    fun maxOffsetY() = maxOf(0f, viewport.halfHeight * 2f * scaleSpring.spring.finalPosition - viewport.viewHeight) / 2f
}
