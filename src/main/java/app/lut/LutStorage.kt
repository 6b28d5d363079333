/*
 * Stores imported colour lookup tables as gzip-compressed files in a private "LUTs" directory,
 * each with a ".txt" side file that holds its title, and publishes the current list through
 * lutsFlow. importLut parses a source Uri, writes the encoded table and its title, caches the
 * parsed table and emits the list again. loadLut returns a cached table or decodes one from its
 * Uri, reporting progress on the shared progressByLut subject. Bundled presets are raw resources
 * read without gzip, and deleting one only stores a false flag under its title in preferences. A
 * failure to open or decode a table passes it to deleteLut.
 */
package app.lut

import app.analytics.AnalyticsLogger
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.net.Uri
import android.os.CancellationSignal
import android.provider.OpenableColumns
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.seltavan.R
import reactive.EventSubject
import reactive.StateSubject
import util.toIOFile
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class LutStorage(context: Context) {
    private val lutDir = File(context.filesDir, "LUTs")
    val prefs = context.getSharedPreferences("lut_storage", Context.MODE_PRIVATE)

    private val resolver = context.contentResolver
    /**
     * Keys compare by uri and title, since MetaLut is a data class, and at most 10 decoded tables
     * are kept before older ones are evicted.
     */
    private val cache: Cache<MetaLut, ColorLut> = CacheBuilder.newBuilder().maximumSize(10).build()

    val lutsFlow = StateSubject.create<List<MetaLut>>()

    init {
        lutDir.mkdirs()
        lutsFlow.emit(loadLuts())
    }

    fun loadLuts():
            List<MetaLut> {
        // A null listing becomes an empty list, and ".txt" side files are skipped so that only
        // data files become entries, with titles read back by MetaLut.fromUri.
        return lutDir.listFiles()
                .orEmpty()
                .filter { !it.name.endsWith(".txt") }
                .map { Uri.fromFile(it) }
                .map { MetaLut.fromUri(it) }
    }

    @Throws(IOException::class)
    fun loadLut(
        meta: MetaLut,
        signal: CancellationSignal
    ): ColorLut {

        cache.getIfPresent(meta)?.let { return it }

        val progress: (Float) -> Unit = { progressByLut.emit(meta to it) }

        val input = try {
            resolver.openInputStream(meta.uri)

        } catch (e: Exception) {
            deleteLut(meta)
            throw e
        }

        try {
            val lut = input.use {
                // Imported files were written through GZIPOutputStream and must be unwrapped,
                // while preset resources are read as they are.
                if (meta.isAssetResource) LutCodec.decode(it, signal, progress)
                else LutCodec.decode(
                    GZIPInputStream(it),
                    signal,
                    progress
                )
            }

            cache.put(meta, lut)
            return lut

        } catch (e: Exception) {
            // Any decode failure removes the LUT, so it is not listed again, and the exception is
            // still rethrown to the caller.
            deleteLut(meta)
            throw e
        }
    }

    fun deleteLut(meta: MetaLut) {
        if (!meta.isAssetResource) {
            val file = meta.uri.toIOFile()
            // The side file is removed first, and the list is emitted again only when the data
            // file itself was actually deleted.
            File(file.path + ".txt").delete()
            if (file.delete()) lutsFlow.emit(loadLuts())
        } else {
            prefs.edit().putBoolean(meta.title, false).apply()
        }
    }

    companion object {

        val presets = listOf(
            MetaLut.fromResource(R.raw.warm, "Warm"),
            MetaLut.fromResource(R.raw.cool, "Cool"),
            MetaLut.fromResource(R.raw.blackwhite, "Black & White"),
            MetaLut.fromResource(R.raw.sepia, "Sepia")
        )

        /**
         * Because this subject sits in the companion, every LutStorage instance shares it, and
         * each event pairs a progress fraction with the LUT being decoded.
         */
        val progressByLut = EventSubject<Pair<MetaLut, Float>>()
    }

    suspend fun importLut(uri: Uri): MetaLut = withContext(Dispatchers.IO) {
        resolver.openInputStream(uri).use { input ->
            val lut = LutParser.parse(input)
            val name = getDisplayName(uri, lut.title)

            val file = createLutFile(lutDir)
            val meta = MetaLut(Uri.fromFile(file), name)
            // The uri and title here equal what fromUri later rebuilds from the file and its side
            // file, so loadLut finds this entry without decoding.
            cache.put(meta, lut)

            try {
                // On any failure while writing, the partly written data file is deleted and the
                // exception is rethrown.
                writeMetadata(file, name)

                BufferedOutputStream(GZIPOutputStream(FileOutputStream(file))).use { output ->
                    LutCodec.encode(output, lut)
                }
            } catch (e: Exception) {
                file.delete()
                throw e
            }

            lutsFlow.emit(loadLuts())

            AnalyticsLogger.logLutImport(lut)

            meta
        }
    }

    // Picks the first free "LUT_<n>" name, starting from the number of stored LUTs.
    private fun createLutFile(dir: File): File {
        // With LUT_0 and LUT_2 stored, i starts at 2, LUT_2 exists, and so LUT_3 is returned.
        var i = dir.list()?.filter { !it.endsWith(".txt") }?.size ?: 0
        var file: File

        do file = File(dir, "LUT_$i")
        while (file.exists().also { i++ })

        return file
    }

    /**
     * A title parsed from the LUT wins; otherwise the name comes from the provider's DISPLAY_NAME
     * for content Uris or the last path segment, and "unknown" is used when none is found.
     */
    private fun getDisplayName(uri: Uri, name: String?): String = name ?: when (uri.scheme) {
        ContentResolver.SCHEME_CONTENT -> resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                val values = ContentValues()
                // An empty cursor leaves values empty, so getAsString returns null and the name
                // falls back to "unknown".
                if (cursor.moveToFirst())
                    DatabaseUtils.cursorStringToContentValuesIfPresent(cursor, values, OpenableColumns.DISPLAY_NAME)
                values.getAsString(OpenableColumns.DISPLAY_NAME)
            }
        else -> uri.lastPathSegment
    }?.let { displayName ->
        val index = displayName.lastIndexOf('.')

        // Only the last extension is cut off, so "film.cube" gives "film" and "a.tar.gz" gives
        // "a.tar".
        if (index != -1) displayName.substring(0, index)
        else displayName
    } ?: "unknown"

    // The title is kept in a side file next to the LUT data.
    private fun writeMetadata(file: File, name: String) {
        File(file.path + ".txt").writeText(name)
    }
}
