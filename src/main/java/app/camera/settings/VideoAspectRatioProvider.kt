/*
 * Aspect ratio taken from the stream itself: 1920 by 1080 gives a float ratio of about 1.78.
 */
package app.camera.settings

import android.util.Rational
import pl.seltavan.jni.VideoStream

object VideoAspectRatioProvider : AspectRatio() {
    override fun toRational(vs: VideoStream) = Rational(vs.width, vs.height)

    override fun getPixelRatio(stream: VideoStream) =
        stream.width / stream.height.toFloat()
}
