package app.camera

import android.net.Uri
import android.provider.MediaStore

/**
 * Maps a MediaStore volume name to its video collection URI.
 */
object VideoContentUri : (String) -> Uri {
  override operator fun invoke(p1: String): Uri = MediaStore.Video.Media.getContentUri(p1)
}
