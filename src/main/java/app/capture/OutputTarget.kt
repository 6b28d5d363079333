/*
 * Defines where a recording is written and creates the right kind of target for the device.
 * create() first checks that the chosen volume is mounted. On Android Q and later it inserts a
 * pending media store item and returns a MediaStoreOutputTarget. On older versions it returns a
 * FileOutputTarget for volume/relativePath/filename. Callers open() the target for a handle, then
 * publish it or delete() the output.
 */
package app.capture

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import androidx.core.content.contentValuesOf
import java.io.File
import java.io.FileNotFoundException
import pl.seltavan.dvr.StorageException

abstract class OutputTarget {

    @Throws(FileNotFoundException::class, StorageException::class)
    abstract fun open(): OutputHandle
    abstract fun publish()
    abstract fun delete(): Boolean
    abstract val uri: Uri

    @Throws(StorageException::class)
    open fun getStatFs(): StatFs? {
        return null
    }

    companion object OutputTargetFactory {
        fun create(
            context: Context,
            storagePath: StoragePath,
            filename: String,
            mediaType: Int,
        ): OutputTarget {
            val state = Environment.getExternalStorageState(storagePath.volume)
            // An unmounted volume fails early with its state, so nothing is inserted or created.
            if (state != Environment.MEDIA_MOUNTED) {
                throw StorageException(storagePath.volume, state)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // IS_PENDING 1 hides the new item from other apps until publish() clears it.
                val contentValues = contentValuesOf(
                    MediaStore.MediaColumns.TITLE to filename,
                    MediaStore.MediaColumns.DISPLAY_NAME to filename,
                    MediaStore.MediaColumns.IS_PENDING to 1,
                    MediaStore.MediaColumns.RELATIVE_PATH to storagePath.relativePath
                )
                val tableUri = mediaStoreUri(
                    storagePath.findVolume(context), mediaType
                )
                // A null insert result is turned into FileNotFoundException naming the volume.
                val contentUri = context.contentResolver.insert(tableUri, contentValues)
                    ?: throw FileNotFoundException(storagePath.volume.toString())

                return MediaStoreOutputTarget(context, contentUri, storagePath)
            } else {
                return FileOutputTarget(
                    context, File(File(storagePath.volume, storagePath.relativePath), filename)
                )
            }
        }
    }
}
