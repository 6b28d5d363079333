/*
 * Maps overlay gestures onto the stream reader and the overlay panels. A double tap calls onDetach
 * when scale is above 1 and onAttach otherwise. A scroll passes its distances to onFocusChanged,
 * and a fling passes its velocities to onScaleGesture. A confirmed single tap switches the visible
 * panel.
 */
package app.drawables

import android.view.MotionEvent
import app.gesture.FilteredGestureDetector
import app.logging.AppLog
import app.videostream.VideoStreamReader
import pl.seltavan.OverlayFragment
import pl.seltavan.OverlayFragment.OverlayMode
import pl.seltavan.OverlayFragment.OverlayPanel

internal class OverlayGestureListener(
    private val streamReader: VideoStreamReader,
    private val overlayFragment: OverlayFragment
) : FilteredGestureDetector.GestureFilterListener {

    override fun onDoubleTap(event: MotionEvent?): Boolean {
        // A scale of exactly 1 is not above 1, so it takes the onAttach branch.
        when (streamReader.scale > 1f) {
            true -> streamReader.onDetach()
            else -> streamReader.onAttach()
        }
        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        AppLog.verbose("onFling(): $velocityX, $velocityY")
        // Fling negates X and keeps Y. onScroll does the reverse: it keeps X and negates Y.
        streamReader.onScaleGesture(
            focusX = -velocityX,
            focusY = velocityY
        )
        return true
    }

    override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
        overlayFragment.apply {
            // EMPTY and FULL both go to BOTTOM. BOTTOM goes to EMPTY only in NORMAL mode, and in
            // any other mode the tap changes nothing.
            when (panel) {
                OverlayPanel.BOTTOM -> {
                    when (mode) {
                        OverlayMode.NORMAL -> showPanel(OverlayPanel.EMPTY)
                        else -> Unit
                    }
                }
                OverlayPanel.EMPTY -> {
                    showPanel(OverlayPanel.BOTTOM)
                }
                OverlayPanel.FULL -> {
                    showPanel(OverlayPanel.BOTTOM)
                }
            }
        }
        return true
    }

    override fun onDoubleTapEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun onDown(event: MotionEvent?): Boolean {
        return true
    }

    override fun onLongPress(event: MotionEvent?) {

    }

    override fun onShowPress(event: MotionEvent?) {

    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        AppLog.verbose("onScroll(): $distanceX, $distanceY")

        streamReader.onFocusChanged(
            focusX = distanceX,
            focusY = -distanceY
        )

        return true
    }

    override fun onSingleTapUp(event: MotionEvent?): Boolean {
        return false
    }

}
