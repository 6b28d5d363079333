/*
 * Maps storage volumes to MediaStore collection URIs and resolves volumes and their directories.
 * mediaStoreUri picks the image, video or generic files collection by media type, and volumeUri
 * then narrows it to one volume.
 */
package app.capture

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.MediaStore
import java.io.File
import java.util.Locale

internal fun mediaStoreUri(volume: StorageVolume?, mediaType: Int): Uri =
    when (mediaType) {
        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ->
            volumeUri(volume, MediaStore.Images.Media::getContentUri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ->
            volumeUri(volume, MediaStore.Video.Media::getContentUri, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)

        else -> volumeUri(volume, MediaStore.Files::getContentUri, MediaStore.Files.getContentUri("external"))
    }

/**
 * Null volume returns the given all-external URI; a primary volume or one without a UUID maps to
 * external_primary, any other to its lowercased UUID.
 */
private fun volumeUri(volume: StorageVolume?, uriForUuid: (String) -> Uri, uri: Uri): Uri {
    if (volume == null) {
        return uri
    }
    val volumeUuid = volume.uuid?.lowercase(Locale.US)
    return if (volume.isPrimary || volumeUuid == null) {
        uriForUuid("external_primary")
    } else {
        uriForUuid(volumeUuid)
    }
}

internal fun StorageVolume.getVolumeDirectory(): File? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) directory else {
        // Before Android R there is no public directory property, so getPathFile is called through
        // reflection.
        javaClass.getMethod("getPathFile").invoke(this) as File
    }
}

internal fun File.findStorageVolume(context: Context): StorageVolume? {
    return context.getSystemService(StorageManager::class.java)?.getStorageVolume(this)
}
