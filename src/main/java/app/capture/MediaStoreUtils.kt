/*
 * Locates media store tables and the newest image or video in them, finds the primary storage
 * directory, and opens a media URI in a gallery app. findLatestUri builds on getVolumeUris,
 * querying every table it returns. Failures are reported to Crashlytics instead of being thrown.
 */
package app.capture

import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.provider.MediaStore
import app.timing.Optional as OptionalValue
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import timber.log.Timber

object MediaStoreUtils {
    @JvmStatic
    fun getVolumeUris(context: Context): Set<Uri> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        MediaStore.getExternalVolumeNames(context)
            .flatMap { volumeName ->
                arrayOf(
                    MediaStore.Images.Media.getContentUri(volumeName),
                    MediaStore.Video.Media.getContentUri(volumeName),
                ).toList()
            }
            .toSet()
    } else {
        setOf(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        )
    }

    @JvmStatic
    fun findLatestUri(context: Context): Uri? {
        return try {
            val queryFields = arrayOf(MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns._ID)
            // Each table is queried newest first, and only its first row is kept, so each table
            // contributes at most one candidate.
            getVolumeUris(context).flatMap { volumeUri ->
                context.contentResolver.query(
                    volumeUri,
                    queryFields,
                    null,
                    null,
                    "${MediaStore.MediaColumns.DATE_ADDED} DESC"
                ).use { cursor ->
                    cursor?.let {
                        mutableListOf<ContentValues>().apply {
                            if (cursor.moveToFirst()) {
                                val values = ContentValues()
                                DatabaseUtils.cursorRowToContentValues(cursor, values)
                                val itemId = values.getAsLong(MediaStore.MediaColumns._ID)
                                // The row's content URI is stored under an extra key so it is
                                // still available after candidates from all tables are merged.
                                values.put("MY_URI", ContentUris.withAppendedId(volumeUri, itemId).toString())
                                add(values)
                            }
                        }
                    } ?: listOf()
                }
            }.maxByOrNull { values -> values.getAsLong(MediaStore.MediaColumns.DATE_ADDED) }?.getAsString(
                "MY_URI"
            )?.let { uri -> Uri.parse(uri) }
        } catch (e: Exception) {
            // Any failure, such as a query that throws, is recorded and turned into a null result.
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    @JvmStatic
    fun getStorageDirectory(context: Context): File {
        val storageManager = context.getSystemService(StorageManager::class.java) as StorageManager
        // On N and later the primary volume's directory is used, falling back to the external
        // storage directory when it is null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            storageManager.primaryStorageVolume.getVolumeDirectory() ?: Environment.getExternalStorageDirectory()
        } else {
            @Suppress("DEPRECATION")
            Environment.getExternalStorageDirectory()
        }
    }

    @JvmStatic
    fun openInGallery(context: Context, uri: Uri): OptionalValue<Intent> {
        // The MIME type is chosen from the URI path. For example, a path containing "video" gets
        // the video directory type, and anything else gets the image type.
        val type = if (uri.path?.contains("video") == true) {
            "vnd.android.cursor.dir/video"
        } else {
            "vnd.android.cursor.dir/image"
        }
        // Each attempt below starts an activity, and the first one that launches is returned. The
        // intent variable keeps the last attempt so the warning can show it.
        var intent = Intent()
        try {
            intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .putExtra("mediaTypes", 3)
            context.startActivity(intent)
            return OptionalValue(intent)
        } catch (e: ActivityNotFoundException) {
        }
        Timber.w("Failed to start gallery with intent: %s", intent)
        // This is the second fallback, used when no app handles ACTION_VIEW with the explicit
        // type.
        try {
            intent = Intent("com.android.camera.action.REVIEW", uri)
            context.startActivity(intent)
            return OptionalValue(intent)
        } catch (e: ActivityNotFoundException) {
        }
        Timber.w("Failed to start gallery with intent: %s", intent)
        // The last fallback is a plain ACTION_VIEW. If it fails, the failure is also recorded to
        // Crashlytics.
        try {
            intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            return OptionalValue(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w("Failed to start gallery with intent: %s", intent)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // An empty value means no app could open the URI.
        return OptionalValue()
    }
}
