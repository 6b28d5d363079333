/*
 * Picks a volume-specific MediaStore content URI and finds a storage volume's root directory on
 * old and new API levels.
 */
package app.camera

import android.net.Uri
import android.os.Build
import android.os.storage.StorageVolume
import java.io.File
import java.util.Locale

fun StorageVolume?.resolveVolumeUri(builder: (String)->Uri, uri: Uri): Uri {
  // With no volume, the caller's fallback URI is returned unchanged.
  if (this == null) return uri
  // Locale.US keeps the lowercasing independent of the device locale. For example, 1A2B-3C4D
  // becomes 1a2b-3c4d.
  val uuid = uuid?.toLowerCase(Locale.US)
  return if(!isPrimary && uuid != null) {
    builder(uuid)
  } else {
    builder("external_primary")
  }
}

@Suppress("DEPRECATION")
fun StorageVolume.getVolumeDirectory(): File =
  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    // Throws if the volume reports no directory.
    directory!!
  } else javaClass.getMethod("getPathFile").invoke(this) as File
