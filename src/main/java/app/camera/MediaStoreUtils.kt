/*
 * Helpers around MediaStore and storage. They find the newest image or video across external
 * volumes, list those collections' URIs, locate the primary storage directory and open a gallery
 * viewer through a chain of intent fallbacks. Failures in the lookup and in the last gallery
 * attempt are recorded in Crashlytics, not thrown.
 */
package app.camera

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
import android.provider.BaseColumns
import android.provider.MediaStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.Holder
import logging.AppLog
import java.io.File

object MediaStoreUtils {

  /**
   * Queries each images and video collection sorted by date_added descending and keeps only the
   * first row of each, storing its content URI under MY_URI. It then picks the newest across all
   * collections, returning null when nothing is found or any query fails.
   */
  fun latestMediaUri(context: Context): Uri? {
    // get latest
    val columns = arrayOf(
      "date_added", BaseColumns._ID,
    )

    val flatMap = ArrayList<ContentValues>()

    try {
      val contentUris = mediaVolumeUris(context)

      for (uri in contentUris) {
        context.contentResolver.query(uri, columns, null, null, "date_added" + " DESC")?.use { cursor ->
          val rows = mutableListOf<ContentValues>()
          if (cursor?.moveToFirst() == true) {
            val row = ContentValues().apply { DatabaseUtils.cursorRowToContentValues(cursor, this) }
            val id = row.getAsLong(BaseColumns._ID)
            row.put("MY_URI", ContentUris.withAppendedId(uri, id).toString())
            rows += row
          }

          flatMap.addAll(rows)
        }
      }

      val maxByOrNull = flatMap.maxByOrNull { it.getAsLong("date_added") }
      return maxByOrNull?.getAsString("MY_URI")?.let(Uri::parse)
    } catch (e: Exception) {
      FirebaseCrashlytics.getInstance().recordException(e)
      return null
    }
  }

  /**
   * On Android 10+, returns one images URI and one video URI per external volume; before that,
   * only the shared external collections.
   */
  fun mediaVolumeUris(context: Context): Set<Uri> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    MediaStore.getExternalVolumeNames(context).flatMap {
      listOf(
        MediaStore.Images.Media.getContentUri(it),
        MediaStore.Video.Media.getContentUri(it),
      )
    }.toSet()
  } else {
    setOf(
      MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
      MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
    )
  }

  fun primaryStorageDir(context: Context): File {
    val sm = context.getSystemService(StorageManager::class.java) as StorageManager
    return if (Build.VERSION.SDK_INT >= 24) {
      val primaryStorageVolume = sm.primaryStorageVolume
      // Throws if no directory can be resolved for the primary volume.
      getVolumeDirectory(primaryStorageVolume)!!
    } else {
      @Suppress("DEPRECATION")
      Environment.getExternalStorageDirectory()
    }
  }

  /**
   * Tries VIEW with a directory MIME type chosen by whether the URI path contains video, then the
   * camera REVIEW action, then a bare VIEW. Returns the first intent that launched, or Holder.NONE
   * after recording the last failure.
   */
  fun openGalleryIntent(context: Context, uri: Uri): Holder<Intent> {
    val mime = if (uri.path?.contains("video") == true) "vnd.android.cursor.dir/video" else "vnd.android.cursor.dir/image"

    var intent = Intent()
    var families = try {
      Intent("android.intent.action.VIEW").setDataAndType(uri, mime).putExtra("mediaTypes", 0b11)
    } catch (e1: ActivityNotFoundException) {
      null
    }

    if (families != null) {
      try {
        context.startActivity(families)
        return Holder(families)
      } catch (e1: ActivityNotFoundException) {
        intent = families
      }
    }

    AppLog.warn("Failed to start gallery with intent: %s", intent)
    try {
      intent = Intent("com.android.camera.action.REVIEW", uri)
      context.startActivity(intent)
      return Holder(intent)
    } catch (e1: ActivityNotFoundException) {
      AppLog.warn("Failed to start gallery with intent: %s", intent)
      return try {
        intent = Intent("android.intent.action.VIEW", uri)
        context.startActivity(intent)
        Holder(intent)
      } catch (e2: ActivityNotFoundException) {
        AppLog.warn("Failed to start gallery with intent: %s", intent)
        FirebaseCrashlytics.getInstance().recordException(e2)
        Holder.NONE
      }
    }
  }

}
