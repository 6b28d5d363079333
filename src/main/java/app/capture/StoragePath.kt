/*
 * Pairs a volume directory with a relative path; findVolume resolves it through StorageManager.
 */
package app.capture

import android.content.Context
import android.os.storage.StorageVolume
import java.io.File

data class StoragePath(val volume: File, val relativePath: String) {
    fun findVolume(context: Context): StorageVolume? = volume.findStorageVolume(context)
}
