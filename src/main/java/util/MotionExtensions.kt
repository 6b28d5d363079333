package util

import android.view.MotionEvent

/**
 * Squared distance from the event's position to (x, y).
 */
fun MotionEvent.distanceSquaredTo(x: Float, y: Float): Float {
    val dx = this.x - x
    val dy = this.y - y
    return dx * dx + dy * dy
}

/**
 * The span of the progression, last minus first: 0..100 step 5 gives 100.
 */
fun IntProgression.length() = last - first
