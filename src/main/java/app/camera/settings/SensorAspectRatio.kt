/*
 * Reports the stream's width over height as its aspect, exactly as DefaultAspectRatio does.
 */
package app.camera.settings

import android.util.Rational

import pl.seltavan.jni.VideoStream

object SensorAspectRatio : AspectRatio() {
  override fun toRational(stream: VideoStream): Rational {
    return Rational(stream.width, stream.height)
  }

  override fun toFloat(stream: VideoStream): Float {
    return stream.width / stream.height.toFloat()
  }

}
