/*
 * Turns touch gestures on an AdjustSlider into drags. onDown claims the gesture only when the
 * touch lands outside 70% of the slider's radius, and records the touch point and pointer id. Each
 * later onScroll drags to the newest point, updates lastTouch and schedules a redraw.
 */
package app.drawables

import android.view.GestureDetector
import android.view.MotionEvent
import app.logging.AppLog
import app.util2.CoroutineUtils
import pl.seltavan.visuals.AdjustSlider

internal class AdjustSliderGestureListener(private val slider: AdjustSlider) : GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent): Boolean {
        AppLog.verbose("onDown")
        // Squared distances are compared, so no square root is needed. If radiusOf gives 100, the
        // mask is 70, and a touch 80 from centre starts a drag because 6400 ≥ 4900.
        val maskSize = AdjustSlider.radiusOf(slider) * 0.7F
        val distanceSqr = CoroutineUtils.distanceSquared(e, slider.width / 2f, slider.height / 2f)
        // Only touches outside the inner mask start a drag
        return if (distanceSqr >= (maskSize * maskSize)) {
            slider.lastTouch.set(e.x, e.y)
            slider.activePointerId = e.getPointerId(0)
            true
        } else {
            false
        }
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        AppLog.verbose("onScroll")
        slider.dragTo(e2.x, e2.y)
        slider.lastTouch.set(e2.x, e2.y)
        slider.postInvalidateOnAnimation()
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        AppLog.verbose("onFling(%f, %f)", velocityX, velocityY)
        return super.onFling(e1, e2, velocityX, velocityY)
    }
}
