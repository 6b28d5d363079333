/*
 * Drives a SpriteTransform with spring animations for its uniform scale, pivot and rotation. Each
 * spring goes through a companion accessor whose o reads a value and whose v writes it back
 * through the sprite's setters, which also mark the model matrix for rebuild. Scale springs
 * moderately, the pivots very stiffly, and the rotations with critical damping and low stiffness.
 * Two observers watch the pivot values, and the range helpers measure the scaled sprite against
 * its translation.
 */
package app.render

import android.graphics.PointF
import android.support.v4.media.a_2
import app.anim.SpringAnimation
import app.anim.SpringConfig
import app.anim.SpringObserver

class SpriteSpringController(val sprite: SpriteTransform) {
    companion object {
        /**
         * Writes one value to both uniform scale axes but reads back only the X axis.
         */
        val scaleAccessor = object : a_2() {
            override fun o(obj: Any?): Float {
                return (obj as SpriteTransform).uniformScaleX
            }

            override fun v(obj: Any?, value: Float) {
                (obj as SpriteTransform).setScaleAndPivot(
                    value,
                    value,
                    obj.pivotX,
                    obj.pivotY
                )
            }
        }
        /**
         * Each pivot writer keeps the current scales and the other pivot coordinate, changing only
         * its own.
         */
        val pivotXAccessor = object : a_2() {
            override fun o(obj: Any?): Float {
                return (obj as SpriteTransform).pivotX
            }

            override fun v(obj: Any?, value: Float) {
                (obj as SpriteTransform).setScaleAndPivot(
                    obj.uniformScaleX,
                    obj.uniformScaleY,
                    value,
                    obj.pivotY
                )
            }
        }
        val pivotYAccessor = object : a_2() {
            override fun o(obj: Any?): Float {
                return (obj as SpriteTransform).pivotY
            }

            override fun v(obj: Any?, value: Float) {
                (obj as SpriteTransform).setScaleAndPivot(
                    obj.uniformScaleX,
                    obj.uniformScaleY,
                    obj.pivotX,
                    value
                )
            }
        }
        /**
         * Rotation writers pass the other axis through setRotation unchanged.
         */
        val rotationXAccessor = object : a_2() {
            override fun o(obj: Any?): Float {
                return (obj as SpriteTransform).rotationX
            }

            override fun v(obj: Any?, value: Float) {
                (obj as SpriteTransform).setRotation(value, obj.rotationY)
            }
        }
        val rotationYAccessor = object : a_2() {
            override fun o(obj: Any?): Float {
                return (obj as SpriteTransform).rotationY
            }

            override fun v(obj: Any?, value: Float) {
                (obj as SpriteTransform).setRotation(obj.rotationX, value)
            }
        }
    }

    /**
     * Sets 0.002 as the minimum visible change for scale, and registers a SpringListener built
     * with this controller and 1 for when the spring ends.
     */
    val scaleSpring = SpringAnimation(sprite, scaleAccessor).apply {
        spring = SpringConfig().apply {
            setDampingRatio(0.75f)
            setStiffness(1500f)
        }
        setMinimumVisibleChange(0.002f)
        addEndListener(SpringListener(this@SpriteSpringController, 1))
    }

    /**
     * Stiffness 10000 against 1500 for scale lets the pivot settle much faster than the zoom, at
     * the same 0.75 damping.
     */
    val pivotXSpring = SpringAnimation(sprite, pivotXAccessor).apply {
        spring = SpringConfig().apply {
            setDampingRatio(0.75f)
            setStiffness(10000f)
        }
    }

    val pivotYSpring = SpringAnimation(sprite, pivotYAccessor).apply {
        spring = SpringConfig().apply {
            setDampingRatio(0.75f)
            setStiffness(10000f)
        }
    }

    /**
     * The contains check skips registering a second equal listener on this observer.
     */
    val pivotXListener = SpringObserver(sprite, pivotXAccessor).apply {
        val listener = PivotXListener(this@SpriteSpringController)
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    val pivotYListener = SpringObserver(sprite, pivotYAccessor).apply {
        val listener = PivotYListener(this@SpriteSpringController)
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Damping 1.0 is critical, so rotation reaches its target without overshoot; 0.1 is set as the
     * minimum visible change.
     */
    val rotationXSpring = SpringAnimation(sprite, rotationXAccessor).apply {
        setMinimumVisibleChange(0.1f)
        spring = SpringConfig().apply {
            setDampingRatio(1.0f)
            setStiffness(50f)
        }
    }

    val rotationYSpring = SpringAnimation(sprite, rotationYAccessor).apply {
        setMinimumVisibleChange(0.1f)
        spring = SpringConfig().apply {
            setDampingRatio(1.0f)
            setStiffness(50f)
        }
    }

    val anchor = PointF()

    /**
     * Returns half of the scaled width minus twice translateX, floored at 0: scaleX 1080, uniform
     * 2 and translateX 540 give (2160 - 1080) / 2 = 540; at uniform 1 the result is 0.
     */
    fun getHorizontalRange(): Float {
        var translationX = sprite.translateX
        translationX = (sprite.scaleX * sprite.uniformScaleX) - 2.0f * translationX
        return if (translationX <= 0.0f)
            0.0f
        else translationX / 2.0f
    }

    /**
     * Same as the horizontal range along Y, using scaleY, uniformScaleY and translateY.
     */
    fun getVerticalRange(): Float {
        var translationY = sprite.translateY
        translationY = (sprite.scaleY * sprite.uniformScaleY) - 2.0f * translationY
        return if (translationY <= 0.0f)
            0.0f
        else translationY / 2.0f
    }
}
