package app.gesture

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import app.touch.TouchTarget

/**
 * Pinch gestures for [listener]: the focus point, the scale change since the last event
 * (scaleDelta), and at the end the focus velocity in pixels per second, signed as a fling's.
 */
class ScaleDetector(context: Context) : TouchTarget() {
    interface Listener {
        fun onScaleBegin(scaleDetector: ScaleDetector): Boolean
        fun onScale(scaleDetector: ScaleDetector)
        fun onScaleEnd(scaleDetector: ScaleDetector, normalizedX: Float, normalizedY: Float)
    }

    @JvmField var listener: Listener? = null
    val focus = PointF()
    var scaleDelta = 1f
        private set
    var startX = 0f
        private set
    val positionX: Float get() = focus.x
    private val velocity = PointF()

    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            focus.set(detector.focusX, detector.focusY)
            startX = focus.x
            scaleDelta = 1f
            velocity.set(0f, 0f)
            lastTime = timeDelta
            return listener?.onScaleBegin(this@ScaleDetector) ?: false
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val dt = (timeDelta - lastTime).coerceAtLeast(1) / 1000f
            lastTime = timeDelta
            velocity.set((detector.focusX - focus.x) / dt, (detector.focusY - focus.y) / dt)
            focus.set(detector.focusX, detector.focusY)
            scaleDelta = detector.scaleFactor
            listener?.onScale(this@ScaleDetector)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Signs as in a fling: x against the motion, y with it.
            listener?.onScaleEnd(this@ScaleDetector, -velocity.x, velocity.y)
        }
    })
    private var lastTime = 0L

    override fun processEvent(event: MotionEvent): Boolean {
        if (listener == null) return false
        detector.onTouchEvent(event)
        return detector.isInProgress
    }
}
