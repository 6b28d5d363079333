/*
 * Draws a small stateful indicator: a grey quarter arc, plus a short coloured arc whenever
 * state_enabled is present. onStateChange tracks the enabled and checked states. A change in
 * checked plays a 300 ms AnimatorSet forward, or in reverse when unchecking. Forward moves the
 * coloured arc's start from 60° to 0° and its colour from red to white. The animators write sweep
 * and activeColor through SpinnerArcUpdateListener.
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
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.StateSet
import android.util.TypedValue
import android.view.animation.PathInterpolator
import app.logging.AppLog

class SpinnerDrawable(
    private val res: Resources,
) : Drawable() {

    private val paint: Paint

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1.5f,
                res.displayMetrics
            )
            strokeCap = Paint.Cap.ROUND
        }
    }

    private var enabled = false
    private var checked = false
    /**
     * The colour listener does not invalidate. Because the two animators play together, the angle
     * animator's redraw picks up the new colour.
     */
    private val animations: AnimatorSet = AnimatorSet().apply {
        playTogether(
            ValueAnimator.ofFloat(60f, 0f).apply {
                interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
                addUpdateListener(SpinnerArcUpdateListener(this@SpinnerDrawable, 0))
            },
            ValueAnimator.ofArgb(Color.RED, Color.WHITE).apply {
                addUpdateListener(SpinnerArcUpdateListener(this@SpinnerDrawable, 1))
            }
        )
        duration = 300
    }

    private val inactiveColor = Color.GRAY
    var sweep = 60f
    var activeColor = Color.RED

    override fun draw(canvas: Canvas) {
        val b = bounds
        val r = RectF(b)
        // Centres a square as tall as the bounds: bounds of 100x60 give x from 20 to 80. The
        // square is then inset by the stroke width to keep the stroke within it.
        val o = RectF(
            r.left + (r.width() - r.height()) / 2f,
            r.top,
            r.right - (r.width() - r.height()) / 2f,
            r.bottom
        ).apply {
            inset(
                paint.strokeWidth,
                paint.strokeWidth,
            )
        }
        val saveCount = canvas.save()
        // Canvas angles run clockwise from three o'clock. After the 45° turn, the grey 0–90° arc
        // covers 45–135°.
        canvas.rotate(45f, r.centerX(), r.centerY())
        paint.color = inactiveColor
        canvas.drawArc(o, 0f, 90f, false, paint)
        if (enabled) {
            val s = sweep
            paint.color = activeColor
            // Here sweep is the arc's start angle, and its length is fixed at 30°. A start of 60
            // gives 105–135° after the rotation; a start of 0 gives 45–75°.
            canvas.drawArc(o, s, 30f, false, paint)
        }
        canvas.restoreToCount(saveCount)
    }

    override fun setAlpha(alpha: Int) = TODO("Not yet implemented")

    override fun setColorFilter(colorFilter: ColorFilter?) = TODO("Not yet implemented")


    override fun onStateChange(stateSet: IntArray): Boolean {
        AppLog.debug("onStateChange " + StateSet.dump(stateSet))
        val enabled = android.R.attr.state_enabled in stateSet
        val checked = android.R.attr.state_checked in stateSet

        if (this.enabled != enabled) {
            this.enabled = enabled
            invalidateSelf()
        }

        if (this.checked != checked) {
            this.checked = checked
            if (this.checked) {
                animations.start()
            } else {
                // AnimatorSet.reverse() is only available from API 26
                if (Build.VERSION.SDK_INT >= 26) {
                    animations.reverse()
                } else {
                    // Both children were created as ValueAnimator above, so the cast holds.
                    animations.childAnimations
                        .map { it as ValueAnimator }
                        .forEach { it.reverse() }
                }
            }
        }
        // Returns true on every call, even when neither flag changed.
        return true
    }

    /**
     * Returning true makes the drawable receive view state changes through onStateChange.
     */
    override fun isStateful() = true

    override fun canApplyTheme() = true

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
