/*
 * Draws a round record button as a white ring around a filled disc, and animates the disc while
 * the button is pressed and enabled. onStateChange starts the animator on press and reverses it
 * through the shared AnimatorReverser on release. The update listeners write scale and fillColor,
 * and draw reads them on the next frame. STILL mode only shrinks the disc; other modes also turn
 * it from white to recordColor.
 */
package app.camera.ui

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.res.Resources
import android.content.res.Resources.Theme
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.StateSet
import android.util.TypedValue
import android.view.animation.PathInterpolator
import timber.log.Timber
import pl.seltavan.R

class RecordButtonDrawable(res: Resources, theme: Theme?) : Drawable() {

    private val recordColor = res.getColor(R.color.recordColor, theme)

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, res.displayMetrics)
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    var mode = CaptureMode.STILL
    private var enabled = false
    private var focused = false
    private var pressed = false
    private var active = false
    private var scale = STILL_DEFAULT
    private var fillColor = Color.WHITE

    /**
     * Assigning mode alone changes nothing here, because animator was built from STILL at
     * construction. A new mode needs animator = createAnimator(mode).
     */
    var animator = createAnimator(mode)

    /**
     * Both modes shrink the disc from 0.9 to 0.65 of the ring radius in 150 ms. The colour
     * listener skips invalidateSelf because the scale animator runs beside it for the same
     * duration and triggers each redraw.
     */
    fun createAnimator(mode: CaptureMode): AnimatorSet {
        val scaleAnimator = ValueAnimator.ofFloat(STILL_DEFAULT, VIDEO_SCALE).apply {
            interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
            addUpdateListener {
                scale = it.animatedValue as Float
                invalidateSelf()
            }
            duration = 150
        }

        return AnimatorSet().apply {
            if (mode == CaptureMode.STILL) {
                play(scaleAnimator)
            } else {
                val colorAnimator = ValueAnimator.ofArgb(Color.WHITE, recordColor).apply {
                    duration = 150
                    addUpdateListener { fillColor = it.animatedValue as Int }
                }
                playTogether(scaleAnimator, colorAnimator)
            }
        }
    }

    /**
     * The circle sits at (h/2, h/2) whatever the bounds' left, top or width. r is inset by half
     * the stroke so the ring stays inside. At height 72 and stroke 3, r is 34.5 and the disc is
     * 31.05 at rest.
     */
    override fun draw(c: Canvas) {
        val cx = bounds.height() / 2f
        val cy = cx
        val r = cx - strokePaint.strokeWidth / 2F

        fillPaint.color = fillColor
        c.drawCircle(cx, cy, r * scale, fillPaint)
        strokePaint.color = Color.WHITE
        c.drawCircle(cx, cy, r, strokePaint)
    }

    override fun setAlpha(alpha: Int) {
        TODO("Not yet implemented")
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        TODO("Not yet implemented")
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun isStateful() = true

    /**
     * The flags are cleared first because stateSet lists only the states that are on. The animator
     * moves only when active changes, so repeated press updates don't restart it.
     */
    override fun onStateChange(stateSet: IntArray): Boolean {
        Timber.d("onStateChange ${StateSet.dump(stateSet)}")

        enabled = false
        focused = false
        pressed = false

        for (state in stateSet) {
            when (state) {
                android.R.attr.state_enabled -> enabled = true
                android.R.attr.state_pressed -> pressed = true
                android.R.attr.state_focused -> focused = true
            }
        }
        val newActive = enabled && pressed
        if (active != newActive) {
            active = newActive
            if (active)
                animator.start()
            else
                reverser.reverse(animator)
        }
        // focused already holds the raw state here, so the two differ only when focused but
        // disabled. In that case focus is cleared and a redraw requested.
        val newFocused = enabled && focused
        if (focused != newFocused) {
            focused = newFocused
            invalidateSelf()
        }

        return true
    }

    class AnimatorReverser {
        @Suppress("DEPRECATION")
        fun reverse(animator: AnimatorSet) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                animator.reverse()
            } else {
                // AnimatorSet.reverse() is only available from API 26, so reverse each child instead
                animator.childAnimations.map { it as ValueAnimator }.forEach { it.reverse() }
            }
        }
    }

    companion object {
        private const val STILL_DEFAULT = 0.9f
        private const val VIDEO_SCALE = 0.65f
        val reverser = AnimatorReverser()
    }
}
