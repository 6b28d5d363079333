/*
 * Routes gestures on the video view to a VideoStreamReader and a GestureTarget. While the target
 * is locked, double tap, fling, scroll and single-tap confirmation do nothing and return false;
 * long press always reaches pressAt.
 */
package app.camera.ui

import android.view.MotionEvent
import app.gesture.Gestures
import app.usb.VideoStreamReader

class ViewerGestureListener(
    private val streamReader: VideoStreamReader,
    private val that: GestureTarget
) : Gestures.Listener {
    @Override
    override fun onDoubleTap(e: MotionEvent?): Boolean {
        if (that.isLocked) return false
        // Above scale 1 a double tap resumes the stream; at scale 1 or below it pauses it.
        if (streamReader.getScale() > 1f) {
            streamReader.resume()
        } else {
            streamReader.pause()
        }
        return true
    }

    @Override
    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return true
    }

    @Override
    override fun onDown(p0: MotionEvent?): Boolean {
        return true
    }

    @Override
    override fun onFling(eStart: MotionEvent?, eEnd: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (that.isLocked) return false
        // Only x is negated here, while onScroll negates only y.
        streamReader.setFocusPoint(-distanceX, distanceY)
        return true
    }

    @Override
    override fun onLongPress(e: MotionEvent) {
        that.pressAt(e.x, e.y)
    }

    @Override
    override fun onScroll(p0: MotionEvent?, eEnd: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (that.isLocked) return false
        streamReader.setOffset(distanceX, -distanceY)
        return true
    }

    @Override
    override fun onShowPress(p0: MotionEvent?) {
    }

    @Override
    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        if (that.isLocked) return false
        that.onTap()
        return true
    }

    @Override
    override fun onSingleTapUp(p0: MotionEvent?): Boolean {
        return false
    }
}
