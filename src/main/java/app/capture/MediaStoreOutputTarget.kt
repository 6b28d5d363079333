/*
 * Writes recordings to a media store item created as pending by OutputTarget.create. Storage stats
 * come from the volume's path, and publishing clears IS_PENDING so the item becomes visible.
 */
package app.capture

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.StatFs
import android.provider.MediaStore

internal class MediaStoreOutputTarget(
    context: Context,
    uri: Uri,
    val storagePath: StoragePath
) : ContentUriTarget(context, uri) {

    override fun getStatFs(): StatFs? {
        return StatFs(storagePath.volume.path)
    }

    override fun publish() {
        val contentValues = ContentValues()
        // Setting IS_PENDING to 0 undoes the 1 set at insertion, releasing the item to other apps.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, contentValues, null, null)
    }
}
