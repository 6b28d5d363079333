/*
 * Receives presses at a point and taps; the listeners check isLocked before most of their actions.
 */
package app.camera.ui

interface GestureTarget {
    fun pressAt(x: Float, y: Float)

    val isLocked: Boolean

    fun onTap()
}
