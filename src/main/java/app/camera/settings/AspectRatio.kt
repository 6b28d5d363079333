/*
 * Sealed base of the aspect-ratio choices; each subclass derives a Rational and its float value
 * from a VideoStream.
 */
package app.camera.settings

import android.util.Rational
import pl.seltavan.jni.VideoStream

sealed class AspectRatio {
    abstract fun toRational(vs: VideoStream): Rational
    abstract fun getPixelRatio(size: VideoStream): Float
}
