/*
 * Pairs a storage volume root with a relative path. findVolume returns the matching StorageVolume,
 * or null when none is found.
 */
package app.camera

import android.content.Context
import android.os.storage.StorageManager
import java.io.File

data class StoragePath(val volume: File, val relativePath: String) {
  fun findVolume(context: Context) = context.getSystemService(StorageManager::class.java)?.getStorageVolume(volume)
}
