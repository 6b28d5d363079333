/*
 * Gives the display aspect of streams with non-square pixels by scaling the width by a multiplier
 * before dividing by the height.
 */
package app.camera.settings

import android.util.Rational

import pl.seltavan.jni.VideoStream

data class MultiplierAspectRatio(val multiplier: Float): AspectRatio() {
  override fun toRational(stream: VideoStream): Rational {
    // The scaled width is truncated to Int, so a multiplier of 1.33 on a width of 1440 gives 1915,
    // not 1915.2.
    return Rational((multiplier * stream.width).toInt(), stream.height)
  }

  override fun toFloat(stream: VideoStream): Float {
    // Returns the display aspect given by toRational for this stream.
    return toRational(stream).toFloat()
  }

  override fun toString(): String {
    return "AnamorphicPixelRatio(multiplier=$multiplier)"
  }
}
