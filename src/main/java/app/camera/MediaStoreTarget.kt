package app.camera

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.StatFs
import android.provider.MediaStore

/**
 * A MediaStore item written through its content Uri, kept pending until closed.
 */
class MediaStoreTarget(context: Context, uri: Uri, private val location: StoragePath) : UriMediaFile(context, uri) {

  /**
   * A content Uri has no path, so free space is read from the storage directory instead.
   */
  override fun statFs(): StatFs? = StatFs(location.directory.path)

  override fun onFileClosed() {
    // clearing the pending flag makes the item visible to other apps
    resolver.update(uri, ContentValues().apply {
      put(MediaStore.Video.Media.IS_PENDING, 0)
    }, null, null)
  }
}
