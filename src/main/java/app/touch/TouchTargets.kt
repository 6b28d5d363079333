package app.touch

import android.content.Context
import app.gesture.Gestures
import app.gesture.ScaleDetector

/**
 * The gesture detectors of the preview: pinch (scaleTarget) and taps, drags and flings
 * (gestureTarget). SurfaceAction hands them their listeners once the service is bound.
 */
class TouchTargets(context: Context) {
    @JvmField val scaleTarget = ScaleDetector(context)
    @JvmField val gestureTarget = Gestures(context)
    val targets: List<TouchTarget> = listOf(scaleTarget, gestureTarget)
}
