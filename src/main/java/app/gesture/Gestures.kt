/*
 * Feeds the preview's touch events to one platform GestureDetector and relays each of its nine
 * gesture and double-tap callbacks to whatever listener is set when the callback fires. The
 * detector is built once and reads the listener per call, so the listener can be swapped or
 * cleared without rebuilding anything. A Boolean callback reports false while no listener is set.
 */
package app.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import app.touch.TouchTarget

/**
 * Taps, double taps, long presses, drags and flings, passed to [listener]; without a listener the
 * events are not handled.
 */
class Gestures(context: Context) : TouchTarget() {
    /**
     * Joins both platform callback interfaces so that a single object receives single-gesture and
     * double-tap events alike.
     */
    interface Listener : GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener

    @JvmField var listener: Listener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = listener?.onDown(e) ?: false
        override fun onShowPress(e: MotionEvent) { listener?.onShowPress(e) }
        override fun onSingleTapUp(e: MotionEvent) = listener?.onSingleTapUp(e) ?: false
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float) = listener?.onScroll(e1, e2, dx, dy) ?: false
        override fun onLongPress(e: MotionEvent) { listener?.onLongPress(e) }
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float) = listener?.onFling(e1, e2, vx, vy) ?: false
        override fun onSingleTapConfirmed(e: MotionEvent) = listener?.onSingleTapConfirmed(e) ?: false
        override fun onDoubleTap(e: MotionEvent) = listener?.onDoubleTap(e) ?: false
        override fun onDoubleTapEvent(e: MotionEvent) = listener?.onDoubleTapEvent(e) ?: false
    })

    /**
     * The && short-circuits, so while listener is null the detector never sees events and this
     * target reports the event as not consumed.
     */
    override fun processEvent(event: MotionEvent): Boolean = listener != null && detector.onTouchEvent(event)
}
