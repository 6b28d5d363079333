/*
 * Adapts the MediaStore Files content-URI lookup into a function of a volume name.
 */
package app.camera

import android.net.Uri
import android.provider.MediaStore

object FilesContentUri : (String) -> Uri {
  override operator fun invoke(p1: String): Uri = MediaStore.Files.getContentUri(p1)
}
