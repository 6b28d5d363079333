/*
 * Handles pinch gestures for the stream reader. Each onScale step multiplies scale by the
 * detector's factor, capped at 1.05 per step, and keeps the result between 0.8 and 4. It then pans
 * by how far the focus point moved since the last step. When the gesture ends, a scale below 1
 * snaps back to 1; otherwise the end deltas go to onScaleGesture.
 */
package app.drawables

import android.graphics.PointF
import app.gesture.RotateGestureDetector
import app.logging.AppLog
import app.videostream.VideoStreamReader
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ScaleGestureHandler(
    private val renderer: VideoStreamReader,
) : RotateGestureDetector.RotateListener {

    private val lastPoint = PointF()

    override fun onScaleBegin(detector: RotateGestureDetector): Boolean {
        lastPoint.set(detector.focusPoint)
        return true
    }

    override fun onScale(detector: RotateGestureDetector): Boolean {
        val df = min(1.05f, abs(detector.scaleFactor))
        val scale = renderer.scale * df
        // For example, 3.9 × 1.05 = 4.095, which is clamped to 4.
        val new = min(max(0.8f, scale), 4f)
        renderer.setScale(new)

        val dx = lastPoint.x - detector.focusPoint.x
        val dy = lastPoint.y - detector.focusPoint.y

        lastPoint.set(detector.focusPoint)
        renderer.onFocusChanged(dx, -dy)
        return true
    }

    override fun onScaleEnd(detector: RotateGestureDetector, deltaX: Float, deltaY: Float) {
        AppLog.verbose("onScaleEnd: %f", detector.span - detector.previousDistance)
        val scale = renderer.scale
        if (scale < 1f) {
            renderer.setScale(1f)
        } else {
            renderer.onScaleGesture(deltaX, deltaY)
        }

    }
}
