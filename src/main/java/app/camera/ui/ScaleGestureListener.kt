/*
 * Pinch handler for the video view. Each scale step multiplies the renderer's scale and pans by
 * how far the focus moved. At the end of the gesture, a view scaled below 1 snaps back to 1;
 * otherwise a focus point is set. lastPoint carries the previous focus from onScaleBegin through
 * each onScale call.
 */
package app.camera.ui

import android.graphics.PointF
import app.gesture.ScaleDetector
import app.usb.VideoStreamReader
import timber.log.Timber

class ScaleGestureListener(private val renderer: VideoStreamReader, private val gestureTarget: GestureTarget) : ScaleDetector.Listener {
    private val lastPoint = PointF()

    @Override
    override fun onScaleBegin(scaleDetector: ScaleDetector): Boolean {
        if (gestureTarget.isLocked) return false
        lastPoint.set(scaleDetector.focus)
        return true
    }

    @Override
    override fun onScale(scaleDetector: ScaleDetector) {
        // Growth per event is capped at 1.05, so from scale 2 a delta of 1.2 yields 2.1; the
        // result is then held within 0.8 to 4.
        val scaleFactor = minOf(1.05f, Math.abs(scaleDetector.scaleDelta))
        val scaleAfter = maxOf(0.8f, renderer.getScale() * scaleFactor)
        renderer.setScale(minOf(scaleAfter, 4f))
        val dx = lastPoint.x - scaleDetector.focus.x
        val dy = lastPoint.y - scaleDetector.focus.y
        lastPoint.set(scaleDetector.focus)
        renderer.setOffset(dx, -dy)
    }

    @Override
    override fun onScaleEnd(scaleDetector: ScaleDetector, normalizedX: Float, normalizedY: Float) {
        Timber.d("onScaleEnd: %f", scaleDetector.positionX - scaleDetector.startX)
        if (renderer.getScale() < 1f) {
            renderer.setScale(1f)
        } else {
            renderer.setFocusPoint(normalizedX, normalizedY)
        }
    }
}
