/*
 * Stores LUT files in an app-private directory, publishes the file list through a BehaviorSubject,
 * and parses LUTs behind a small cache. The constructor emits the initial list and removeLut
 * re-emits after a deletion; loadLut reads raw items directly and others through gzip.
 */
package lut

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.CancellationSignal
import app.callbacks.CallbackDispatcher
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File
import java.io.IOException
import java.util.zip.GZIPInputStream

class LutStorage(context: Context) {
  companion object {
    fun resolveName(storage: LutStorage, name: String?, uri: Uri): String {
      // The fallback index is the current directory entry count, so three files give "LUT_3".
      val index = (storage.lutDir.list()?.size ?: 0)
      val result = uri.lastPathSegment?.substringAfterLast('/')?.let {
        if (it.endsWith(".cube")) {
          // Drops the five-character ".cube" suffix: "film.cube" becomes "film".
          it.substring(0, it.length - 5)
        } else it
      } ?: "LUT_$index"

      return name ?: result
    }

    /**
     * Lives in the companion, so every LutStorage instance shares this one subject.
     */
    private val lutSubject = PublishSubject.create<Pair<LutItem, Float>>()

    fun lutSubject() = lutSubject
  }

  val lutDir = File(context.filesDir, "LUTs")
  val contentResolver = context.contentResolver

  /**
   * Keeps at most 10 parsed LUTs keyed by item, so repeat loads skip parsing.
   */
  private val cache: Cache<LutItem, ColorLUT> = CacheBuilder.newBuilder()
    .maximumSize(10)
    .build()

  private val lutsState = BehaviorSubject.create<List<LutItem>>()

  init {
    lutDir.mkdirs()
    // BehaviorSubject replays this latest list, so new subscribers get it immediately.
    lutsState.onNext(loadLuts())
  }

  fun lutsState() = lutsState as Observable<List<LutItem>>

  private fun loadLuts(): List<LutItem> {
    return (lutDir.listFiles() ?: emptyArray()).map { file ->
      LutItem(Uri.fromFile(file))
    }
  }

  @Throws(IOException::class)
  fun loadLut(lutItem: LutItem, signal: CancellationSignal): ColorLUT {
    val cached = cache.getIfPresent(lutItem)
    if (cached != null) {
      return cached
    }

    val callbackDispatcher = CallbackDispatcher(lutItem)
    val stream = contentResolver.openInputStream(lutItem.uri)
    val lut = stream.use {
      if (lutItem.isRaw) {
        LutMaterial.parse(it, signal, callbackDispatcher)
      } else {
        LutMaterial.parse(GZIPInputStream(it), signal, callbackDispatcher)
      }
    }
    cache.put(lutItem, lut)
    return lut
  }

  fun removeLut(lutItem: LutItem): Boolean {
    // bundled (raw) LUTs are never deleted
    if (!lutItem.isRaw) {
      val path = lutItem.uri.run {
        // Only file URIs map to a deletable path; other schemes throw.
        if (scheme != ContentResolver.SCHEME_FILE) throw IllegalArgumentException("Uri lacks 'file' scheme: $this")
        path ?: throw IllegalArgumentException("Uri path is null: $this")
      }

      if (File(path).delete()) {
        // Re-scanning publishes the list without the deleted file.
        lutsState.onNext(loadLuts())
        return true
      }
    }

    // This returns false when nothing was deleted.
    return false
  }
}
