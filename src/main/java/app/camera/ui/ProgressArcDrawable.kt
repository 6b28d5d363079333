/*
 * Stateful drawable that strokes a grey quarter arc and, while enabled, a coloured 30-degree arc
 * over part of it. onStateChange reads the enabled and checked flags from each state set. enabled
 * decides whether draw adds the coloured arc. A change of checked plays animatorSet forward or
 * hands it to RecordButtonDrawable's reverser. The animators' update listeners write sweepAngle
 * and activeColor and invalidate, so draw reads the latest frame values.
 */
package app.camera.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Paint.Cap
import android.graphics.Paint.Style
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.StateSet
import android.util.TypedValue
import android.view.animation.PathInterpolator
import timber.log.Timber

class ProgressArcDrawable(res: Resources) : Drawable() {
    private val strokePaint: Paint
    private val animatorSet: AnimatorSet
    private val disabledColor = -0x777778
    /**
     * draw uses this as the coloured arc's start angle; it animates from 60 to 0 while checking.
     */
    private var sweepAngle = 60f
    private var activeColor = -0x10000
    private var enabled = false
    private var checked = false
    override fun draw(canvas: Canvas) {
        val bounds: Rect = getBounds()
        val arcBounds = RectF(bounds)
        // Trims the bounds to a centred square, so 200x100 bounds at the origin give left 50 and
        // right 150.
        val left: Float = arcBounds.left + (arcBounds.width() - arcBounds.height()) / 2f
        val top: Float = arcBounds.top
        val right: Float = arcBounds.right - (arcBounds.width() - arcBounds.height()) / 2f
        val bottom: Float = arcBounds.bottom
        val arcBounds1 = RectF(left, top, right, bottom)
        arcBounds1.inset(strokePaint.getStrokeWidth(), strokePaint.getStrokeWidth())
        // The rotation is undone after drawing, and every arc angle below is offset by 45 degrees, so
        // the grey quarter spans 45 to 135 and sits centred at the bottom.
        canvas.save()
        canvas.rotate(45f, arcBounds.centerX(), arcBounds.centerY())
        val paint = strokePaint
        paint.setColor(disabledColor)
        // The grey arc spans 0 to 90 in the rotated frame; its colour is set on every draw because
        // the coloured arc shares strokePaint.
        canvas.drawArc(arcBounds1, 0f, 360f / 4f, false, paint)
        // Restoring here keeps save and restore balanced on the early return.
        if (!enabled) {
            canvas.restore()
            return
        }
        // With the 45-degree rotation, start 60 places the 30-degree arc at 105 to 135 on screen,
        // and start 0 moves it to 45 to 75.
        val startAngle = this.sweepAngle
        val paint1 = strokePaint
        paint1.setColor(activeColor)
        canvas.drawArc(arcBounds1, startAngle, 360f / 12f, false, paint1)
        canvas.restore()
    }

    protected override fun onStateChange(stateSet: IntArray): Boolean {
        Timber.v("onStateChange " + StateSet.dump(stateSet))
        var newEnabled = false
        var newChecked = false
        for (state in stateSet) {
            if (state == android.R.attr.state_enabled) {
                newEnabled = true
            } else if (state == android.R.attr.state_checked) {
                newChecked = true
            }
        }
        if (enabled != newEnabled) {
            enabled = newEnabled
            invalidateSelf()
        }
        if (checked != newChecked) {
            checked = newChecked
            // Forward play runs sweepAngle from 60 to 0 and activeColor from its initial value to
            // the end colour, over 300 ms.
            if (checked) animatorSet.start() else RecordButtonDrawable.Companion.reverser.reverse(animatorSet)
        }
        return true
    }

    /**
     * Must be true for the framework to pass state sets to onStateChange.
     */
    override fun isStateful(): Boolean {
        return true
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    public override fun setAlpha(alpha: Int) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    public override fun setColorFilter(colorFilter: ColorFilter?) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun canApplyTheme(): Boolean {
        return true
    }

    init {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.setColor(-0x1)
        paint.setStyle(Style.STROKE)
        paint.setStrokeWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1.5f, res.displayMetrics
            )
        )
        paint.setStrokeCap(Cap.ROUND)
        strokePaint = paint
        val anim = AnimatorSet()
        val angleAnimation: ValueAnimator = ValueAnimator.ofFloat(360f / 6f, 0f)
        angleAnimation.setInterpolator(PathInterpolator(0.4f, 0f, 0.2f, 1f))
        angleAnimation.addUpdateListener { animation ->
            sweepAngle = animation.animatedValue as Float
            invalidateSelf()
        }
        // Starts at the same value as activeColor's initial colour, so the first frame shows no
        // jump.
        val colorAnimation: ValueAnimator = ValueAnimator.ofArgb(-0x10000, -0x1)
        colorAnimation.addUpdateListener { animation ->
            activeColor = animation.animatedValue as Int
            invalidateSelf()
        }
        val animators = arrayOf<Animator>(angleAnimation, colorAnimation)
        anim.playTogether(*animators)
        // Setting the duration on the set applies 300 ms to both child animators.
        anim.setDuration(300)
        animatorSet = anim
    }
}
