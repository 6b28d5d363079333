/*
 * Draws a record button as a filled circle inside a white ring, and animates the fill when the
 * view becomes both enabled and pressed. onStateChange rebuilds the enabled, focused and pressed
 * flags from the state set. When the engaged flag flips, it starts the animator set or plays it
 * backwards. Each animator frame goes through onAnimationUpdate, which writes scale or fillColor
 * and invalidates, and draw reads those fields. Because mode is set to STILL before the animator
 * is built and is never reassigned, only the scale animation runs.
 */
package app.drawables

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.StateSet
import android.util.TypedValue
import android.view.animation.PathInterpolator
import app.logging.AppLog
import pl.seltavan.R
import pl.seltavan.visuals.RecMode
import kotlin.math.min

class RecordButtonDrawable(private val resources: Resources, theme: Resources.Theme) : Drawable() {
    private val recordColor = resources.getColor(R.color.recordColor, theme)
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, resources.displayMetrics)
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    var engaged = false
    var enabled = false
    var pressed = false
    var focused = false

    private var mode = RecMode.STILL
    var scale = 0.9f
    var fillColor = Color.WHITE

    /**
     * Built once at construction from mode, so the set of child animators never changes
     * afterwards.
     */
    private var animator = buildAnimator(mode)

    private fun buildAnimator(mode: RecMode): AnimatorSet {
        // The inner fill shrinks from 0.9 to 0.65 of the ring radius over 150 ms. The start value
        // matches the initial scale, so the first frame does not jump.
        val scaleAnimator = ValueAnimator.ofFloat(0.9f, 0.65f).apply {
            interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
            addUpdateListener(this@RecordButtonDrawable::onAnimationUpdate)
            duration = 150L
        }
        return AnimatorSet().apply {
            if (mode == RecMode.STILL) {
                play(scaleAnimator)
            } else {
                // Fades the fill from white to recordColor over the same 150 ms, played together
                // with the scale animation.
                val colorAnimator = ValueAnimator.ofArgb(Color.WHITE, recordColor).apply {
                    duration = 150L
                    addUpdateListener(this@RecordButtonDrawable::onAnimationUpdate)
                }
                playTogether(scaleAnimator, colorAnimator)
            }
        }
    }

    /**
     * One listener serves both animators and tells them apart by value type: ofFloat yields Float
     * (scale) and ofArgb yields Int (color).
     */
    private fun onAnimationUpdate(animation: ValueAnimator) {
        when (animation.animatedValue) {
            is Float -> scale = (animation.animatedValue as Float)
            is Int -> fillColor = (animation.animatedValue as Int)
        }
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        getPadding(Rect())

        val cx = bounds.width().toFloat() / 2
        val cy = bounds.height().toFloat() / 2
        // Half the stroke is subtracted so the ring stays inside the bounds. For example, 48x48
        // bounds with a 3 px stroke give centre 24, radius 22.5 and, at scale 0.9, a fill radius
        // of 20.25.
        val radius = min(cx - ringPaint.strokeWidth / 2, cy - ringPaint.strokeWidth / 2)

        fillPaint.color = fillColor
        canvas.drawCircle(cx, cy, scale * radius, fillPaint)
        ringPaint.color = Color.WHITE
        canvas.drawCircle(cx, cy, radius, ringPaint)

        // Restoring in finally keeps the rotation from leaking into later drawing on the same
        // canvas, even if drawArc throws.
        val checkpoint = canvas.save()
        canvas.rotate(90f, cx, cy)

        try {
            ringPaint.color = Color.RED
            val leftX = cx - radius
            val topY = cy - radius
            val rightX = cx + radius
            val bottomY = cy + radius
            canvas.drawArc(leftX, topY, rightX, bottomY, 0f, 0f, false, ringPaint)
        } finally {
            canvas.restoreToCount(checkpoint)
        }
    }

    override fun setAlpha(alpha: Int) {
        TODO("Not yet implemented")
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        TODO("Not yet implemented")
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun isStateful(): Boolean = true

    override fun onStateChange(stateSet: IntArray): Boolean {
        AppLog.instance.debug("onStateChange ${StateSet.dump(stateSet)}", *arrayOf())
        // The flags are cleared first because the state set lists only active states; anything
        // absent counts as false.
        enabled = false
        focused = false
        pressed = false
        for (ev in stateSet) {
            when(ev) {
                android.R.attr.state_enabled -> enabled = true
                android.R.attr.state_focused -> focused = true
                android.R.attr.state_pressed -> pressed = true
            }
        }
        // The animation starts or reverses only when engaged actually changes, so repeated state
        // updates with the same result do not restart it.
        val checkEngaged = enabled && pressed
        if (engaged != checkEngaged) {
            engaged = checkEngaged
            if (engaged) {
                animator.start()
            } else {
                reverseAnimations(animator)
            }
        }
        val checkFocused = enabled && focused
        if (focused != checkFocused) {
            focused = checkFocused
            invalidateSelf()
        }
        // Always reports a change, so the framework treats every state update as needing a redraw.
        return true
    }

    private companion object {
        /**
         * AnimatorSet.reverse exists only from API 26. Below that, each child is reversed on its
         * own, and the cast relies on buildAnimator adding only ValueAnimators.
         */
        fun reverseAnimations(set: AnimatorSet) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                set.reverse()
            } else {
                set.childAnimations.map { it as ValueAnimator }.forEach { it.reverse(); }
            }
        }
    }
}
