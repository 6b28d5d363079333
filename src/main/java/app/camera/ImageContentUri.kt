/*
 * Adapts the MediaStore image content-URI lookup into a function of a volume name.
 */
package app.camera

import android.net.Uri
import android.provider.MediaStore

object ImageContentUri : (String) -> Uri {
  override operator fun invoke(p1: String): Uri = MediaStore.Images.Media.getContentUri(p1)
}
