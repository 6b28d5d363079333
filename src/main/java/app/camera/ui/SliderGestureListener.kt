/*
 * Feeds GestureDetector callbacks into an AdjustSlider. onDown claims only touches in the outer
 * ring and records their point and pointer id. Each scroll recomputes the angle from the latest
 * position and schedules a redraw. Flings are only logged before the default handling runs.
 */
package app.camera.ui

import android.view.GestureDetector
import android.view.MotionEvent
import timber.log.Timber
import androidx.core.view.ViewCompat
import pl.seltavan.visuals.AdjustSlider
import util.distanceSquaredTo

class SliderGestureListener(private val slider: AdjustSlider) :
    GestureDetector.SimpleOnGestureListener() {

    @Override
    override fun onDown(e: MotionEvent): Boolean {
        Timber.d("onDown")
        // Only touches at least 70% of the radius away from the centre start tracking
        val minDistance = AdjustSlider.radiusOf(slider) * 0.7f
        // Comparing squared distances avoids a square root: with radius 100 the threshold is 4900,
        // so a touch 50 px from the centre (2500) is refused.
        return if (e.distanceSquaredTo(
                slider.getWidth() / 2f,
                slider.getHeight() / 2f
            ) >= minDistance * minDistance
        ) run {
            slider.touchPoint.set(e.x, e.y)
            slider.pointerId = e.getPointerId(0)
            true
        } else false
    }

    @Override
    override fun onFling(eStart: MotionEvent?, eEnd: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        Timber.d("onFling(%f, %f)", distanceX, distanceY)
        return super.onFling(eStart, eEnd, distanceX, distanceY)
    }

    @Override
    override fun onScroll(eStart: MotionEvent, eEnd: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        Timber.d("onScroll")
        slider.updateAngleFromTouch(
            eEnd.x,
            eEnd.y
        )
        slider.touchPoint.set(eEnd.x, eEnd.y)
        ViewCompat.postInvalidateOnAnimation(slider)
        return true
    }
}
