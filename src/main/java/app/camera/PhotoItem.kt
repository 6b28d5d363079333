/*
 * A still-image capture that always reports itself available; DEFAULT_INDEX is zero.
 */
package app.camera

import android.graphics.Bitmap
import android.net.Uri
import e7.p_2

class PhotoItem(width: Int, height: Int, file: MediaFile) : StillImageCapture(width, height, file) {
  override fun isAvailable(): Boolean = true
  override fun getFrames(): p_2<Pair<Uri, Bitmap?>> =
    u7.a_2.b(p7.b_2(t1.b_2(this)))

  companion object {
    const val DEFAULT_INDEX = 0
  }
}
