/*
 * A fixed aspect ratio that ignores the stream and returns its stored Rational; for example, 16/9
 * gives about 1.78.
 */
package app.camera.settings

import android.util.Rational
import pl.seltavan.jni.VideoStream

data class RationalAspectRatio(val rational: Rational) : AspectRatio() {
    override fun toRational(vs: VideoStream) = rational
    override fun getPixelRatio(size: VideoStream): Float = rational.toFloat()
}
