package app.touch

import android.view.MotionEvent

/**
 * One receiver of the preview's touch events. MainActivity.onTouchEvent keeps the previous and the
 * current event (own copies) and the time since the gesture's down event before each call.
 */
abstract class TouchTarget {
    var previousEvent: MotionEvent? = null
    var currentEvent: MotionEvent? = null
    var timeDelta: Long = 0

    abstract fun processEvent(event: MotionEvent): Boolean
}
