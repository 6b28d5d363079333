/*
 * Draws a round capture button from a RecordButtonDrawable and a circular progress ring, and shows
 * a record or stop icon in the view's foreground. Both drawables are drawn in onDraw and use this
 * view as their callback, so they can invalidate it. Setting recMode rebuilds the drawable's
 * animator; VIDEO installs the record icon and grows it by animating the foreground level from 0
 * to 10000 over 200 ms, and any other mode plays that animation in reverse. updateForeground swaps
 * between record and stop icons, optionally playing the animated vectors, and does nothing in
 * STILL mode. Size, padding, visibility and drawable state changes are passed on to both
 * drawables.
 */
package pl.seltavan.visuals

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.ScaleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec
import com.google.android.material.progressindicator.IndeterminateDrawable
import pl.seltavan.R
import app.camera.ui.CaptureMode
import app.camera.ui.RecordButtonDrawable
import kotlin.math.abs

/**
 * Custom UI element for recording videos and capturing photos.
 */
class ShutterButton(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Animated icons switching between record and stop. */
    private val recToStopAnimation = AnimatedVectorDrawableCompat.create(context, R.drawable.rec_to_stop)
    /**
     * AnimatedVectorDrawableCompat.create can return null, which is why starts on these animations
     * use safe calls.
     */
    private val stopToRecAnimation = AnimatedVectorDrawableCompat.create(context, R.drawable.stop_to_rec)
    private val recDrawable = ContextCompat.getDrawable(context, R.drawable.rec)

    /** Wrappers that scale the icons with the level of the foreground. */
    private val scaledRecToStop = ScaleDrawable(recToStopAnimation, Gravity.CENTER, 1f, 1f)
    private val scaledStopToRec = ScaleDrawable(stopToRecAnimation, Gravity.CENTER, 1f, 1f)
    private val scaledRec = ScaleDrawable(recDrawable, Gravity.CENTER, 1f, 1f)

    /**
     * Holds the current capture mode; recMode reads and writes it here instead of keeping its own
     * field.
     */
    private val shutterDrawable = RecordButtonDrawable(resources, context.theme)

    /**
     * The ring takes its spec from this view's attributes with defStyleAttr 0, and stays hidden
     * until showOverlay is called.
     */
    private val overlayDrawable: IndeterminateDrawable<CircularProgressIndicatorSpec> = CircularProgressIndicatorSpec(context, attrs, 0).let { spec ->
        IndeterminateDrawable.createCircularDrawable(context, spec)
    }

    /** Animates the level of the foreground icon. */
    private val levelAnimator = ValueAnimator.ofInt(0, 10000).apply {
        // Each update writes the animated value to the current foreground, e.g. about 100 ms into
        // a forward run the level is near 5000, so the icon is about half size.
        duration = 200L
        addUpdateListener { animation -> foreground?.level = animation.animatedValue as Int }
    }

    init {
        isHapticFeedbackEnabled = true
        // Both drawables need this view as callback so their invalidateSelf calls and animations
        // reach it; verifyDrawable accepts them in turn.
        shutterDrawable.callback = this
        overlayDrawable.callback = this
    }

    /** Capture mode; a change updates [shutterDrawable] and animates the foreground icon. */
    var recMode: CaptureMode
        get() = shutterDrawable.mode
        set(mode) {
            // Setting the same mode again does nothing, so repeated assignments do not restart the
            // animation.
            if (shutterDrawable.mode != mode) {
                // createAnimator runs while mode still holds the previous value, and only then is
                // the new mode stored.
                shutterDrawable.animator = shutterDrawable.createAnimator(mode)
                shutterDrawable.mode = mode
                when (mode) {
                    // VIDEO grows the icon; STILL and any other mode shrink it.
                    CaptureMode.VIDEO -> scaleUp()
                    else -> scaleDown()
                }
            }
        }

    private fun scaleDown() {
        // reverse plays from the current fraction back to level 0, so whatever icon is in the
        // foreground shrinks away.
        levelAnimator.reverse()
    }

    private fun scaleUp() {
        // The static record icon is installed at level 10000, and then start drives the level up
        // from 0 so it grows from nothing.
        setStopForeground(false)
        levelAnimator.start()
    }

    /** Wraps the drawable with insets that center it in this view. */
    private fun insetForeground(drawable: Drawable): InsetDrawable {
        // A 16 dp margin in pixels, e.g. 48 px on a density-3 screen.
        val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        // Integer division, so an odd difference loses half a pixel; abs means a view taller than
        // wide also gets the extra on its left and right sides.
        val extraSpace = abs((width - height) / 2)
        val verticalInset = iconSize + extraSpace
        // Arguments are left, top, right, bottom: verticalInset goes on the left and right,
        // iconSize on top and bottom. A 300×200 px view at density 3 gets 98 px side insets and 48
        // px top and bottom, leaving a 104 px square.
        return InsetDrawable(drawable, verticalInset, iconSize, verticalInset, iconSize)
    }

    /** Updates in-drawable that has a Stop icon or recording. */
    fun updateForeground(isRecording: Boolean, animate: Boolean) {
        // In STILL mode the foreground is left as it is.
        if (recMode != CaptureMode.STILL) {
            when (isRecording) {
                true -> when (animate) {
                    true -> {
                        // A new InsetDrawable is built on every call from the current width and
                        // height, and level 10000 shows the icon at full size.
                        with(insetForeground(scaledRecToStop)) {
                            level = 10000
                            foreground = this
                        }
                        recToStopAnimation?.start()
                    }
                    false -> {
                        // Without animation, the stop_to_rec drawable is shown unstarted.
                        with(insetForeground(scaledStopToRec)) {
                            level = 10000
                            foreground = this
                        }
                    }
                }
                // Not recording hands the same animate flag to setStopForeground.
                false -> setStopForeground(animate)
            }
        }
    }

    /**
     * With animate the stop_to_rec vector plays; without it the static record icon is shown.
     */
    private fun setStopForeground(animate: Boolean) {
        when (animate) {
            true -> {
                with(insetForeground(scaledStopToRec)) {
                    level = 10000
                    foreground = this
                }
                stopToRecAnimation?.start()
            }
            false -> {
                with(insetForeground(scaledRec)) {
                    level = 10000
                    foreground = this
                }
            }
        }
    }

    /** Passes the drawable state of this view to [shutterDrawable]. */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // setState returns true only when the drawable's appearance changed, so it is redrawn only
        // then.
        if (shutterDrawable.setState(drawableState)) {
            invalidateDrawable(shutterDrawable)
        }
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        shutterDrawable.jumpToCurrentState()
        overlayDrawable.jumpToCurrentState()
    }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()

        // The shift applies when either padding is non-zero: x is half the width-height difference
        // and y is paddingTop, so paddingLeft's own value is not used.
        if (paddingLeft != 0 || paddingTop != 0) {
            canvas.translate(abs((width - height) / 2f), paddingTop.toFloat())
        }

        shutterDrawable.draw(canvas)
        overlayDrawable.draw(canvas)

        // Restoring to the saved count keeps the translation from reaching any later drawing on
        // this canvas.
        canvas.restoreToCount(saveCount)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Bounds start at 0,0 and exclude padding; onDraw does the offsetting.
        val ww = w - (paddingLeft + paddingRight)
        val hh = h - (paddingBottom + paddingTop)
        shutterDrawable.setBounds(0, 0, ww, hh)
        overlayDrawable.setBounds(0, 0, ww, hh)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        val isVisible = visibility == View.VISIBLE
        // restart is false, so becoming visible again does not restart their animations.
        shutterDrawable.setVisible(isVisible, false)
        overlayDrawable.setVisible(isVisible, false)
    }

    fun refreshOverlay() {
        // Hides the ring; the third argument asks for the hide to be animated.
        overlayDrawable.setVisible(false, false, true)
    }

    /** Shows the busy ring, which refreshOverlay hides again. */
    fun showOverlay() {
        overlayDrawable.setVisible(true, false, true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Without accepting both drawables here, their invalidate and scheduling requests would not be
     * honored by this view.
     */
    override fun verifyDrawable(who: Drawable): Boolean =
        super.verifyDrawable(who) || who === shutterDrawable || who === overlayDrawable
}
