/*
 * Reports a stream's aspect as its plain width over height.
 */
package app.camera.settings

import android.util.Rational

import pl.seltavan.jni.VideoStream

object DefaultAspectRatio : AspectRatio() {
  override fun toRational(stream: VideoStream): Rational {
    return Rational(stream.width, stream.height)
  }

  override fun toFloat(stream: VideoStream): Float {
    // The float divisor avoids integer division, so 1920 over 1080 gives 1.78 rather than 1.
    return stream.width / stream.height.toFloat()
  }
}
