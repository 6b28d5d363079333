/*
 * Draws eight alternating light and dark triangular blades around the bounds centre and swings
 * each blade by angle degrees, so the fan opens as angle grows. The animator drives angle from 4.1
 * to 30 and invalidates on each step. start, stop and isRunning from Animatable forward to it.
 * onBoundsChange rebuilds the one triangle path that draw stamps out eight times.
 */
package app.camera.ui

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
import kotlin.math.min
import kotlin.math.tan

class SpinnerDrawable : Drawable(), Animatable {

    private val maxLength = 30f
    var angle = 4.1f

    private val lightPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val darkPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Uses accelerating interpolation over one second, and each update triggers a redraw through
     * invalidateSelf.
     */
    @JvmField val animator = ValueAnimator.ofFloat(4.1f, maxLength).apply {
        interpolator = AccelerateInterpolator(1f)
        addUpdateListener {
            angle = it.animatedValue as Float
            invalidateSelf()
        }
        duration = 1000
    }
    private val path: Path

    private val tangens22_5 = tan(Math.toRadians(22.5))
    /**
     * The triangle has corners at (0,0), (w,0) and (w,w), with w the longer bounds side. For
     * example, 100 by 60 bounds give a right triangle with 100 px legs.
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        // triangle side
        val boundsSide = max(bounds.width(), bounds.height())
        val w = boundsSide.toFloat()

        path.reset()
        path.lineTo(w, 0F)
        path.lineTo(w, w)
        path.close()
    }

    /**
     * Each blade has its own save/restore so the transforms don't pile up. The origin moves to the
     * bounds centre, then the canvas turns by the blade's multiple of 45 degrees (−90 and −45
     * stand for 270 and 315). It then turns by angle about (boundsSide, boundsSide), the
     * triangle's (w,w) corner. Light and dark paints alternate around the circle.
     */
    override fun draw(c: Canvas) {
        // circle frame diameter
        val d = min(bounds.width(), bounds.height())
        val centerPoint = d / 2

        // bounding rect side
        val boundsSide = max(bounds.width(), bounds.height())

        c.save()
        c.translate(bounds.exactCenterX(), bounds.exactCenterY())
        c.rotate(angle, boundsSide.toFloat(), boundsSide.toFloat())
        c.drawPath(path, lightPaint)
        c.restore()

        c.save()
        c.translate(bounds.exactCenterX(), bounds.exactCenterY())
        c.rotate(45f)
        c.rotate(angle, boundsSide.toFloat(), boundsSide.toFloat())
        c.drawPath(path, darkPaint)
        c.restore()

        c.save()
        c.translate(bounds.exactCenterX(), bounds.exactCenterY())
        c.rotate(90f)
        c.rotate(angle, boundsSide.toFloat(), boundsSide.toFloat())
        c.drawPath(path, lightPaint)
        c.restore()

        c.save()
        c.translate(bounds.exactCenterX(), bounds.exactCenterY())
        c.rotate(135f)
        c.rotate(angle, boundsSide.toFloat(), boundsSide.toFloat())
        c.drawPath(path, darkPaint)
        c.restore()

        c.save()
        c.translate(bounds.exactCenterX(), bounds.exactCenterY())
        c.rotate(180f)
        c.rotate(angle, boundsSide.toFloat(), boundsSide.toFloat())
        c.drawPath(path, lightPaint)
        c.restore()

        c.save()
        c.translate(bounds.exactCenterX(), bounds.exactCenterY())
        c.rotate(225f)
        c.rotate(angle, boundsSide.toFloat(), boundsSide.toFloat())
        c.drawPath(path, darkPaint)
        c.restore()

        c.save()
        c.translate(bounds.exactCenterX(), bounds.exactCenterY())
        c.rotate(-90f)
        c.rotate(angle, boundsSide.toFloat(), boundsSide.toFloat())
        c.drawPath(path, lightPaint)
        c.restore()

        c.save()
        c.translate(bounds.exactCenterX(), bounds.exactCenterY())
        c.rotate(-45f)
        c.rotate(angle, boundsSide.toFloat(), boundsSide.toFloat())
        c.drawPath(path, darkPaint)
        c.restore()
    }

    /**
     * Uses exact float comparison, so this is true only when angle equals 30 exactly.
     */
    fun isFullyExtended() = angle == maxLength

    override fun setAlpha(alpha: Int) {
        TODO("not implemented")
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        TODO("not implemented")
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun isRunning() = animator.isRunning
    /**
     * Starting the animator runs angle again from 4.1.
     */
    override fun start() = animator.start()
    /**
     * Cancels rather than ends, so the angle stays where it was; start() runs again from 4.1.
     */
    override fun stop() { animator.cancel() }

    init {
        lightPaint.color = Color.parseColor("#48a999")
        darkPaint.color = Color.parseColor("#004c40")

        path = Path()
    }
}
