/*
 * Ratio from the stream size; the float cast avoids integer division, so 1920x1080 gives about
 * 1.78.
 */
package app.camera.settings

import android.util.Rational
import pl.seltavan.jni.VideoStream

object VideoRatioCalculator : AspectRatio() {
    override fun toRational(vs: VideoStream) = Rational(vs.width, vs.height)

    override fun getPixelRatio(stream: VideoStream) =
        stream.width / stream.height.toFloat()
}
