/*
 * A circular slider view: dragging around the center turns an angle, which is clamped and mapped
 * linearly or logarithmically onto an integer range, and each change is reported to the value
 * listener. show and hide run paired animator sets that shrink the cog and fade in the arcs and
 * text, or do the reverse. onDraw reads the animated scale and alpha to paint the cog, a track
 * arc, a progress arc, a midpoint dot and the value and title text. onMeasure must run before
 * drawing or touch handling, since both depend on the radius and ring bounds it sets. pointerId,
 * touchPoint and the two angles form the shared drag state, and endDrag resets it.
 */
package pl.seltavan.visuals

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.core.view.ViewCompat
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sin
import timber.log.Timber
import org.joml.Vector2f
import util.distanceSquaredTo
import util.length
import util.textCenterOffset
import app.camera.ui.CogDrawable
import app.camera.ui.HideAnimatorListener
import app.camera.ui.ShowAnimatorListener
import app.camera.ui.SliderGestureListener

/**
 * A circular slider that animates in and out and maps the dragged angle to a value.
 */
@SuppressLint("ViewConstructor")
class AdjustSlider(context: Context, attrs: AttributeSet) : View(context, attrs, 0) {
    interface OnValueChangeListener {
        fun onValueChanged(adjustSlider: AdjustSlider, value: Int)
    }

    fun interface OnShowChangeListener {
        fun animateAlpha(show: Boolean)
    }

    /**
     * Holds one animated float and redraws the slider on every tick; keyframes give the forward
     * path, and createAnimator builds the path in reverse.
     */
    private inner class AnimatedValue(var value: Float, vararg val keyframes: Float) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            value = animation.animatedValue as Float
            this@AdjustSlider.invalidate()
        }

        fun createAnimator(): ValueAnimator {
            // Reversing lets hide run each value back along the path that show took, e.g. scale
            // 1.8 to 1 on show becomes 1 to 1.8 on hide; an empty keyframe array is passed on
            // unchanged.
            val param: FloatArray = if (keyframes.isNotEmpty()) {
                keyframes.reversedArray()
            } else {
                keyframes
            }
            return ValueAnimator.ofFloat(*param).apply {
                addUpdateListener(this@AnimatedValue)
            }
        }
    }

    fun interface ValueFormatter {
        fun format(value: Int): CharSequence
    }

    /**
     * Lowest angle, in radians, that the target can take; both angles start here, so a new slider
     * reports valueRanges.first.
     */
    private val drawOffset: Float = 0.0027777778f

    // Drawables.
    private val knobDrawable: CogDrawable

    // Bounds for the circular arc.
    private val arcBounds: RectF

    // Paints.
    private val trackPaint: Paint
    private val progressPaint: Paint
    private val textPaint: Paint

    // Animations.
    private val scaleValue: AnimatedValue
    private val alphaValue: AnimatedValue
    private val showAnimator: AnimatorSet
    private val hideAnimator: AnimatorSet

    // Touch management.
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    private val velocityTracker: VelocityTracker
    private var dragging = false
    /**
     * Id of the pointer that started the current gesture, or -1 after endDrag.
     */
    var pointerId = -1
    /**
     * Last touch position in view coordinates; each move measures its rotation against this point.
     */
    var touchPoint = Vector2f()
    /**
     * currentAngle builds up the raw drag rotation and may leave the allowed range, while
     * targetAngle holds the clamped angle that is drawn and turned into value.
     */
    private var currentAngle = drawOffset
    private var targetAngle = drawOffset

    // Current value to report.
    var valueRanges: IntProgression = 0..100
    /**
     * Range the slider maps onto: first is the value at the lowest angle, and step sets how finely
     * values are reported.
     */
    var value: Int
        get() {
            // The getter reverses the setter. It turns the target angle into a fraction of the
            // angular span and, on the log scale, undoes the curve with (10000^f - 1) / 9999. It
            // then truncates to a whole number of steps above first, so values snap down onto the
            // step grid.
            val fraction = (targetAngle - drawOffset) / 1.0444198f
            val scaledFraction = if (useLogarithmicScale) {
                (Math.pow(10000.0, fraction.toDouble()).toFloat() - 1f) / 9999f
            } else {
                fraction
            }
            val length = valueRanges.length()
            val step = valueRanges.step
            return (scaledFraction * (length / step)).toInt() * step + valueRanges.first
        }
        set(value) {
            // Setting the value moves both angles together, so no drag overshoot carries over;
            // postInvalidate lets this be called off the main thread.
            val angleFraction = (value - valueRanges.first).toFloat() / valueRanges.length()
            val logScaleFraction = if (useLogarithmicScale) logScale(angleFraction) else angleFraction
            targetAngle = drawOffset + logScaleFraction * 1.0444198f
            currentAngle = targetAngle
            postInvalidate()
        }

    /**
     * Value at which the midpoint tick is drawn.
     */
    var valueMidpoint = 50

    /**
     * Title to be drawn for the slider.
     */
    var title = ""

    var onChangeListener: OnValueChangeListener? = null
    var showChangeListener: OnShowChangeListener? = null
    var isFullyShown = false

    // Whether the slider is currently drawn.
    var showing = false

    // Text formatting provider.
    var stringProvider: ValueFormatter = object : ValueFormatter {
        override fun format(value: Int) = value.toString()
    }

    // Whether the slider uses a logarithmic scale. Call setValue after switching between a linear and
    // logarithmic scale to update the rendered angle.
    var useLogarithmicScale = false

    fun setTitle(titleRes: Int) {
        title = resources.getString(titleRes)
    }

    /**
     * Angle of the midpoint dot, taken from valueMidpoint through the same mapping as the value
     * setter.
     */
    private fun getAngleMidpoint(): Float {
        val fraction = (valueMidpoint - valueRanges.first) / valueRanges.length().toFloat()
        val logFraction = if (useLogarithmicScale) logScale(fraction) else fraction
        return drawOffset + logFraction * 1.0444198f
    }

    /**
     * Half of the larger measured side, so it is 0 until the view has been measured.
     */
    private fun getRadius(): Float {
        return max(measuredWidth, measuredHeight) / 2f
    }

    /**
     * arcBounds.right equals the ring radius once onMeasure has run, so the dot sits 10dp outside
     * the ring and the text in getTextMargin sits 16dp outside it.
     */
    private fun getMidpointRadius(): Float {
        return arcBounds.right + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)
    }

    private fun getTextMargin(): Float {
        return arcBounds.right + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
    }

    /**
     * Hides the controls.
     */
    fun hide() {
        // show and hide both drive animators and shared state, so each throws when called off the
        // main thread.
        if (!Looper.getMainLooper().isCurrentThread) {
            throw IllegalStateException("Not called from Main Thread!!!")
        }
        Timber.d("hide(): anim: ${hideAnimator.isStarted} isFullyShown=$isFullyShown")
        // A hide that is already running is left alone; a running show is cancelled first so the
        // two sets don't fight over the shared scale and alpha values.
        if (!hideAnimator.isStarted) {
            showAnimator.cancel()
            hideAnimator.start()
            showChangeListener?.animateAlpha(false)
        }
    }

    /**
     * Rotates by the signed angle between the previous and the new touch direction, both measured
     * from the view center, and then clamps. The listener fires on every move, even when clamping
     * left the value unchanged. touchPoint is not advanced here; the caller must do that.
     */
    fun updateAngleFromTouch(x: Float, y: Float) {
        val center = Vector2f(width / 2f, height / 2f)
        val touchToCenter = Vector2f(touchPoint).sub(center)
        val touchMoveVector = Vector2f(x, y).sub(center)
        val angleDelta = touchMoveVector.angle(touchToCenter)
        currentAngle += angleDelta
        targetAngle = currentAngle.coerceIn(drawOffset, (Math.PI / 3).toFloat())
        onChangeListener?.onValueChanged(this, value)
    }

    /**
     * Copying targetAngle back throws away any overshoot gathered in currentAngle beyond the
     * clamp, so the next drag starts from the drawn position.
     */
    fun endDrag() {
        pointerId = -1
        dragging = false
        velocityTracker.clear()
        currentAngle = targetAngle
        Timber.d("endDrag()")
    }

    /**
     * Shows the controls.
     */
    fun show() {
        if (!Looper.getMainLooper().isCurrentThread) {
            throw IllegalStateException("Not called from Main Thread!!!")
        }
        Timber.d("show(): showAnim:${showAnimator.isStarted} hideAnim=${hideAnimator.isStarted}")
        // Show restarts when a hide is running, or when nothing is running and the slider is not
        // already fully shown; a second call during a running show does nothing.
        if (hideAnimator.isStarted || (!showAnimator.isStarted && !isFullyShown)) {
            showing = true
            hideAnimator.cancel()
            showAnimator.start()
            showChangeListener?.animateAlpha(true)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // A view wider than tall puts the arcs right of center; otherwise the 90 degree offset
        // puts them below, since canvas angles run clockwise from the positive x axis.
        val isWidthBasedDraw = width > height
        val centerX = width / 2f
        val centerY = height / 2f
        if (!isInEditMode) {
            if (showing) {
                // Draw the cog at the center, rotated and scaled.
                knobDrawable.rotationStep = targetAngle
                val scale = scaleValue.value
                // save and restoreToCount keep the cog scale from applying to the arcs and text
                // drawn afterwards.
                val count = canvas.save()
                canvas.scale(scale, scale, centerX, centerY)
                try {
                    knobDrawable.draw(canvas)
                } finally {
                    canvas.restoreToCount(count)
                }

                // Draw the arcs.
                canvas.translate(centerX, centerY)
                trackPaint.alpha = (alphaValue.value * 255).toInt()
                progressPaint.alpha = (alphaValue.value * 255).toInt()
                val angleOffset = if (isWidthBasedDraw) {
                    0f
                } else {
                    90f
                }
                // After the translate, arcBounds, which is centered on the origin, sits on the
                // view center. The track spans 60 degrees, e.g. -30 to 30 in landscape. The
                // progress arc starts at offset + 30 and sweeps backwards by targetAngle in
                // degrees.
                canvas.drawArc(arcBounds, 0f + angleOffset - 30, 60f,
                        false, trackPaint)
                canvas.drawArc(arcBounds, 0f + angleOffset + 30, -Math.toDegrees(targetAngle.toDouble()).toFloat(),
                        false, progressPaint)

                // Draw the midpoint location while enabled.
                if (isEnabled) {
                    // The dot uses the progress arc's start angle minus the midpoint angle, at
                    // getMidpointRadius from the translated origin.
                    canvas.drawPoint(
                            getMidpointRadius() * cos(Math.toRadians((0f + angleOffset + 30).toDouble()).toFloat() - getAngleMidpoint()),
                            getMidpointRadius() * sin(Math.toRadians((0f + angleOffset + 30).toDouble()).toFloat() - getAngleMidpoint()),
                            progressPaint)
                }

                // Draw the value and title text.
                textPaint.alpha = (alphaValue.value * 255).toInt()
                val title = this.title
                val textMargin = getTextMargin()
                val text = stringProvider.format(value)
                if (isWidthBasedDraw) {
                    // For landscape orientation lay out horizontally and shift up by text height.
                    textPaint.textAlign = Paint.Align.LEFT
                    // Landscape: the value sits left-aligned just right of the ring, and the title
                    // is drawn after a quarter turn so it runs vertically at textMargin from the
                    // center.
                    canvas.drawText(text, 0, text.length, textMargin, -textPaint.textCenterOffset(), textPaint)
                    val count2 = canvas.save()
                    canvas.rotate(-90f, 0f, 0f)
                    try {
                        textPaint.textAlign = Paint.Align.CENTER
                        canvas.drawText(title, 0f, -textMargin, textPaint)
                    } finally {
                        canvas.restoreToCount(count2)
                    }
                } else {
                    // For portrait orientation lay out vertically and shift by text height.
                    textPaint.textAlign = Paint.Align.CENTER
                    val fontMetrics = textPaint.fontMetrics
                    // Ascent is negative, so the sum is usually negative; abs gives the height
                    // that pushes the value below the ring, while the title goes above it at
                    // -textMargin.
                    val textHeight = fontMetrics.ascent + fontMetrics.descent
                    canvas.drawText(text, 0, text.length, 0f, textMargin + abs(textHeight), textPaint)
                    canvas.drawText(title, 0f, -textMargin, textPaint)
                }
            }
        }
    }

    override fun computeScroll() {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val radius = getRadius()

        // Bounds for the cog drawable.
        knobDrawable.setBounds(0, 0, measuredWidth, measuredHeight)

        // Bounds for the ring.
        arcBounds[-radius * 0.8f, -radius * 0.8f, radius * 0.8f] = radius * 0.8f
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Ignore down events that start at a screen edge.
        if (event.action == MotionEvent.ACTION_DOWN && event.edgeFlags != 0) return false

        val radius = getRadius()
        // The inner dead zone is 70% of the radius times the current cog scale, squared because
        // distances are compared squared; with radius 100 and scale 1, a touch 50px from center
        // (2500 < 4900) falls inside it.
        val radiusTouchLimit = radius * 0.7f
        // While disabled, only consume touches outside the inner circle.
        if (!isEnabled) {
            val curSquareDistance = event.distanceSquaredTo(width / 2f, height / 2f)
            // When disabled, touches outside the inner circle are consumed and touches inside are
            // passed on.
            return curSquareDistance > radiusTouchLimit * radiusTouchLimit * scaleValue.value * scaleValue.value
        }

        var eventHandled = false
        var accepted = true
        velocityTracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
            }
            MotionEvent.ACTION_DOWN -> {
                val centerDistance = event.distanceSquaredTo(width / 2f, height / 2f)
                val touchRadius = radiusTouchLimit
                val curSquareDistance = centerDistance
                if (curSquareDistance < touchRadius * touchRadius * scaleValue.value * scaleValue.value) {
                    Timber.d("onTouchDown: skip")
                    // Returning false for the down event means the rest of this gesture is not
                    // delivered to the view, so a touch on the cog never starts a drag.
                    accepted = false
                } else {
                    touchPoint[event.x] = event.y
                    pointerId = event.getPointerId(0)
                    Timber.d("onTouchDown: accept")
                }
            }
            MotionEvent.ACTION_MOVE -> {
                run {
                    // The first move only arms the drag: it stops the parent from intercepting and
                    // resets touchPoint to this position. The update below therefore measures a
                    // zero angle, and the value doesn't jump.
                    if (!dragging) {
                        val index = event.findPointerIndex(pointerId)
                        // The tracked pointer is missing from this event, so the drag state is
                        // reset instead.
                        if (index == -1) {
                            endDrag()
                            return@run
                        }
                        val x = event.getX(index)
                        val y = event.getY(index)
                        Timber.d("Starting drag!")
                        dragging = true
                        parent?.requestDisallowInterceptTouchEvent(true)

                        // Fall through to update value on initial drag.
                        touchPoint[x] = y
                    }
                    if (dragging) {
                        val index = event.findPointerIndex(pointerId)
                        if (index != -1) {
                            // Update angle.
                            updateAngleFromTouch(event.getX(index), event.getY(index))
                            touchPoint[event.x] = event.y
                            eventHandled = true
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                Timber.d("onTouchUp")
                if (dragging) {
                    // Velocity is in pixels per second, capped at the maximum fling velocity; a
                    // fling above the minimum is only logged and leaves the value unchanged.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                    val xVelocity = velocityTracker.getXVelocity(pointerId)
                    val yVelocity = velocityTracker.getYVelocity(pointerId)
                    val pointerIndex = event.findPointerIndex(pointerId)
                    if (pointerIndex >= 0 && (abs(yVelocity) > minFlingVelocity || abs(xVelocity) > minFlingVelocity)) {
                        Timber.d("onFling($event, $xVelocity, $yVelocity)")
                    }
                    endDrag()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    endDrag()
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
            }
        }
        if (eventHandled) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
        // Every event other than a refused down is reported as consumed.
        return accepted
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (enabled) {
            // -1 is the ARGB int with every bit set, which is opaque white, the same as the
            // highlight color in init. When disabled, progress and text turn gray, while the track
            // keeps its dark gray.
            progressPaint.color = -1
            textPaint.color = -1
        } else {
            progressPaint.color = Color.GRAY
            textPaint.color = Color.GRAY
        }
    }

    init {
        // Setup drawables and paints needed.
        knobDrawable = CogDrawable(resources)
        arcBounds = RectF()
        val foregroundColor = Color.DKGRAY
        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = foregroundColor
            it.strokeWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)
            it.style = Paint.Style.STROKE
            it.strokeCap = Paint.Cap.ROUND
            it.strokeJoin = Paint.Join.ROUND
        }
        val highlightColor = Color.WHITE
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = highlightColor
            it.strokeWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)
            it.style = Paint.Style.STROKE
            it.strokeCap = Paint.Cap.ROUND
            it.strokeJoin = Paint.Join.ROUND
        }
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = highlightColor
            it.textAlign = Paint.Align.CENTER
            it.textSize = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
        }

        // Setup the animation state.
        scaleValue = AnimatedValue(1.8f, 1.8f, 1f)
        alphaValue = AnimatedValue(0f, 0f, 1f)
        showAnimator = AnimatorSet().apply {
            playSequentially(
                    ValueAnimator.ofFloat(*scaleValue.keyframes).apply { addUpdateListener(scaleValue) },
                    ValueAnimator.ofFloat(*alphaValue.keyframes).apply { addUpdateListener(alphaValue) })
            addListener(ShowAnimatorListener(this@AdjustSlider))
        }
        hideAnimator = AnimatorSet().apply {
            playSequentially(
                    alphaValue.createAnimator(),
                    scaleValue.createAnimator())
            addListener(HideAnimatorListener(this@AdjustSlider))
        }

        // Fling detection
        val viewConfiguration = ViewConfiguration.get(context)
        minFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity
        maxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
        // The tracker is obtained once for the view and is cleared at the end of each drag.
        velocityTracker = VelocityTracker.obtain()

        // Gestures
        GestureDetector(context, SliderGestureListener(this))

        isClickable = true
    }

    companion object {
        /**
         * Exposes the private radius to code outside the view.
         */
        fun radiusOf(slider: AdjustSlider) = slider.getRadius()

        fun logScale(x: Float): Float {
            // Maps a fraction 0..1 onto 0..1 along a base-10000 log curve: 0 stays 0 and 1 stays
            // 1, but 0.5 gives ln(5000.5)/ln(10000), about 0.925, so the lower half of the range
            // takes most of the angle.
            return (ln((9999f * x + 1f).toDouble()) / ln(10000.0)).toFloat()
        }
    }
}
