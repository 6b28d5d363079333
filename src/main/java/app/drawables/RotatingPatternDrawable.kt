/*
 * Draws eight copies of one triangle path around the centre of the bounds at 45° steps,
 * alternating two paint colors, and spins them all by a shared animated angle. onBoundsChange
 * rebuilds the path from the larger side of the bounds; until then the path is empty and nothing
 * shows. start runs a ValueAnimator whose values onAnimationUpdate stores in angle before
 * invalidating. draw then rotates each copy by angle about the point (maxDiameter, maxDiameter) of
 * the centred frame. stop pauses the animator rather than ending it, and isComplete reports
 * whether angle has reached the animator's end value.
 */
package app.drawables

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateInterpolator
import kotlin.math.max

class RotatingPatternDrawable : Animatable, Drawable() {
    /**
     * Despite the name, this is the end value of the angle animation in degrees, and also the
     * target checked by isComplete.
     */
    private val maxRadius = 30f
    private val primaryPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val secondaryPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val animator: ValueAnimator
    private val path = Path()
    /**
     * Starts equal to the animator's start value, so the picture is the same before and after
     * start().
     */
    private var angle = 4.1f

    init {
        Math.tan(Math.toRadians(22.5))
        primaryPaint.color = Color.parseColor("#48a999")
        secondaryPaint.color = Color.parseColor("#004c40")

        val animator = ValueAnimator.ofFloat(4.1f, maxRadius).apply {
            // A factor of 1 gives a quadratic ease-in. Halfway through the 1000 ms, the angle is
            // 4.1 + 0.25 × 25.9 = 10.575.
            interpolator = AccelerateInterpolator(1f)
            addUpdateListener(::onAnimationUpdate)
            duration = 1000L
        }

        this.animator = animator
    }

    override fun draw(canvas: Canvas) {
        val diameter = (if (bounds.width() < bounds.height()) bounds.width() else bounds.height()) / 2
        val maxDiameter = max(bounds.width(), bounds.height())

        // Each block moves the origin to the centre, applies a fixed offset and then the animated
        // angle. The pivot (maxDiameter, maxDiameter) is the triangle's far corner, so each copy
        // swings about that vertex.
        canvas.save()
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
        canvas.rotate(angle, maxDiameter.toFloat(), maxDiameter.toFloat())
        canvas.drawPath(path, primaryPaint)
        canvas.restore()

        canvas.save()
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
        // The offsets 0, 45, 90, 135, 180, 225, -90 and -45 cover all eight 45° directions, with
        // the primary and secondary colors alternating.
        canvas.rotate(45f)
        canvas.rotate(angle, maxDiameter.toFloat(), maxDiameter.toFloat())
        canvas.drawPath(path, secondaryPaint)
        canvas.restore()

        canvas.save()
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
        canvas.rotate(90f)
        canvas.rotate(angle, maxDiameter.toFloat(), maxDiameter.toFloat())
        canvas.drawPath(path, primaryPaint)
        canvas.restore()

        canvas.save()
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
        canvas.rotate(90f + 45f)
        canvas.rotate(angle, maxDiameter.toFloat(), maxDiameter.toFloat())
        canvas.drawPath(path, secondaryPaint)
        canvas.restore()

        canvas.save()
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
        canvas.rotate(90f + 90f)
        canvas.rotate(angle, maxDiameter.toFloat(), maxDiameter.toFloat())
        canvas.drawPath(path, primaryPaint)
        canvas.restore()

        canvas.save()
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
        canvas.rotate(90f + 135f)
        canvas.rotate(angle, maxDiameter.toFloat(), maxDiameter.toFloat())
        canvas.drawPath(path, secondaryPaint)
        canvas.restore()

        canvas.save()
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
        canvas.rotate(-90f)
        canvas.rotate(angle, maxDiameter.toFloat(), maxDiameter.toFloat())
        canvas.drawPath(path, primaryPaint)
        canvas.restore()

        canvas.save()
        canvas.translate(bounds.exactCenterX(), bounds.exactCenterY())
        canvas.rotate(-45f)
        canvas.rotate(angle, maxDiameter.toFloat(), maxDiameter.toFloat())
        canvas.drawPath(path, secondaryPaint)
        canvas.restore()
    }

    override fun isRunning(): Boolean = animator.isRunning

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // The triangle has vertices (0,0), (m,0) and (m,m), where m is the larger side. For
        // example, bounds of 200x120 give a triangle with legs of 200 px.
        val maxDiameter = max(bounds.width(), bounds.height())
        path.reset()
        path.lineTo(maxDiameter.toFloat(), 0F)
        path.lineTo(maxDiameter.toFloat(), maxDiameter.toFloat())
        path.close()
    }

    override fun setAlpha(alpha: Int) {
        TODO("not implemented")
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        TODO("not implemented")
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun start() {
        animator.start()
    }

    override fun stop() {
        // Pausing keeps angle at its current value, so isComplete stays false unless the end had
        // already been reached.
        animator.pause()
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        angle = (animation.animatedValue as Float) as Float
        invalidateSelf()
    }

    /**
     * Uses exact float equality with the animator's end value.
     */
    val isComplete: Boolean get() = angle == maxRadius
}
