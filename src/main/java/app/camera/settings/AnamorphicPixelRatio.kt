/*
 * An aspect ratio that stretches the stream's width by multiplier; for example, 1.33 on a
 * 1440x1080 stream gives Rational(1915, 1080), since 1915.2 is truncated.
 */
package app.camera.settings

import android.util.Rational
import pl.seltavan.jni.VideoStream

data class AnamorphicPixelRatio(val multiplier: Float) : AspectRatio() {
    override fun toRational(vs: VideoStream) = Rational((multiplier * vs.width).toInt(), vs.height)
    override fun getPixelRatio(size: VideoStream): Float = toRational(size).toFloat()
}
