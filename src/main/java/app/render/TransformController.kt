/*
 * Drives a sprite's scale, pivot and rotation with androidx dynamicanimation springs and flings.
 * Each animation writes one sprite value through a FloatPropertyCompat whose setter calls a sprite
 * setter, so every step marks the sprite's matrix for rebuild. getEdgeX and getEdgeY return half
 * of how far the stretched, scaled size exceeds twice the translation, or zero when it does not
 * exceed it.
 */
package app.render

import android.graphics.PointF
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

class TransformController(val sprite: Sprite) {
    val scaleSpring: SpringAnimation
    val pivotXSpring: SpringAnimation
    val pivotYSpring: SpringAnimation
    val pivotXFling: FlingAnimation
    val pivotYFling: FlingAnimation
    val rotateXSpring: SpringAnimation
    val rotateYSpring: SpringAnimation

    val touchPoint = PointF()

    fun getEdgeX(): Float {
        // For example, stretch 1080, scale 2 and translate 540 give 2160 - 1080 = 1080, so the
        // result is 540; at scale 1 the overflow is 0 and the result is 0. A NaN overflow fails
        // the <= test and comes back halved, still NaN.
        val overflow = sprite.stretchX * sprite.scaleX - sprite.translateX * 2f
        if (!(overflow <= 0f)) {
            return overflow / 2f
        }
        return 0f
    }

    fun getEdgeY(): Float {
        val overflow = sprite.stretchY * sprite.scaleY - sprite.translateY * 2f
        if (!(overflow <= 0f)) {
            return overflow / 2f
        }
        return 0f
    }

    init {
        // The scale spring is underdamped (ratio 0.75) with stiffness 1500 and a minimum visible
        // change of 0.002. The pivot springs use the same ratio with stiffness 10000.
        scaleSpring = SpringAnimation(sprite, scaleProperty).apply {
            setSpring(SpringForce().apply { setDampingRatio(0.75f) })
            spring.setStiffness(1500f)
            setMinimumVisibleChange(0.002f)
            addUpdateListener(PivotListener(this@TransformController))
        }
        pivotXSpring = SpringAnimation(sprite, pivotXProperty).apply {
            setSpring(SpringForce().apply { setDampingRatio(0.75f) })
            spring.setStiffness(10000f)
        }
        pivotYSpring = SpringAnimation(sprite, pivotYProperty).apply {
            setSpring(SpringForce().apply { setDampingRatio(0.75f) })
            spring.setStiffness(10000f)
        }
        pivotXFling = FlingAnimation(sprite, pivotXProperty).apply {
            // The X fling passes 0 to its end listener and the Y fling passes 1.
            addEndListener(PivotFlingEndListener(this@TransformController, 0))
        }
        pivotYFling = FlingAnimation(sprite, pivotYProperty).apply {
            addEndListener(PivotFlingEndListener(this@TransformController, 1))
        }
        rotateXSpring = SpringAnimation(sprite, rotateXProperty).apply {
            // The rotation springs are critically damped (ratio 1) and soft (stiffness 50), with a
            // minimum visible change of 0.1.
            setMinimumVisibleChange(0.1f)
            setSpring(SpringForce().apply { setDampingRatio(1f) })
            spring.setStiffness(50f)
        }
        rotateYSpring = SpringAnimation(sprite, rotateYProperty).apply {
            setMinimumVisibleChange(0.1f)
            setSpring(SpringForce().apply { setDampingRatio(1f) })
            spring.setStiffness(50f)
        }
    }

    companion object {
        /**
         * Reads only scaleX but writes the value to both axes and keeps the pivot, so the scale
         * stays uniform.
         */
        val scaleProperty = object : FloatPropertyCompat<Sprite>("scale") {
            override fun getValue(target: Sprite) = target.scaleX

            override fun setValue(target: Sprite, value: Float) {
                with(target) {
                    setScaleAndPivot(value, value, pivotX, pivotY)
                }
            }
        }

        val pivotXProperty = object : FloatPropertyCompat<Sprite>("pivotX") {
            override fun getValue(target: Sprite) = target.pivotX

            override fun setValue(target: Sprite, value: Float) {
                with(target) {
                    setScaleAndPivot(scaleX, scaleY, value, pivotY)
                }
            }
        }
        val pivotYProperty = object : FloatPropertyCompat<Sprite>("pivotY") {
            override fun getValue(target: Sprite) = target.pivotY

            override fun setValue(target: Sprite, value: Float) {
                with(target) {
                    setScaleAndPivot(scaleX, scaleY, pivotX, value)
                }
            }
        }

        /**
         * Each rotation setter keeps the other axis's current value, so the X and Y rotation
         * springs can run together without overwriting each other.
         */
        val rotateXProperty = object : FloatPropertyCompat<Sprite>("rotateX") {
            override fun getValue(target: Sprite) = target.rotateX

            override fun setValue(target: Sprite, value: Float) {
                val rotateY = target.rotateY
                with(target) {
                    setRotation(value, rotateY)
                }
            }
        }
        val rotateYProperty = object : FloatPropertyCompat<Sprite>("rotateY") {
            override fun getValue(target: Sprite) = target.rotateY

            override fun setValue(target: Sprite, value: Float) {
                with(target) {
                    setRotation(rotateX, value)
                }
            }
        }
    }
}
