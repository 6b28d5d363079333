/*
 * Exercises LutStorage inside runBlocking. It checks that the built-in presets parse, that an
 * import is written under filesDir/LUTs and reloads from there, that malformed .cube text is
 * rejected, and that a content URI is named by its display name. A minimal content provider
 * answers the display-name query for the last case.
 */
package app.lut

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.os.CancellationSignal
import android.provider.OpenableColumns
import org.robolectric.RuntimeEnvironment
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class LutStorageTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun cubeFile(name: String, text: String) =
        Uri.fromFile(File(app.cacheDir, name).apply { writeText(text) })

    /** The four presets parse; an imported .cube is kept under filesDir/LUTs (gzip, title beside it) and reloads. */
    @Test
    fun presetsParseAndImportedLutReloadsFromItsFile() = runBlocking {
        val storage = LutStorage(app)
        for (preset in LutStorage.presets) {
            // Each preset must load as a 3D LUT whose size is 4.
            val lut = storage.loadLut(preset, CancellationSignal())
            assertEquals(preset.title, 4, lut.lut3D!!.size)
        }
        // presets[3] is the sepia preset. The table is read as RGB triples, so size-3 and size-1
        // are the red and blue of its last entry.
        val sepia = storage.loadLut(LutStorage.presets[3], CancellationSignal()).lut3D!!.table
        // the white corner of sepia stays warm: red above blue
        assertTrue(sepia[sepia.size - 3] > sepia[sepia.size - 1])

        // Entry i takes bit 0 as red, bit 1 as green and bit 2 as blue. For example, i=1 gives "1
        // 0 0" and i=6 gives "0 1 1". Together the eight lines are the corners of a size-2
        // identity cube, with red changing fastest.
        val identity = (0 until 8).joinToString("\n") { i -> "${i and 1} ${i shr 1 and 1} ${i shr 2}" }
        // The parser must skip the comment line. The title comes from the file name without
        // ".cube".
        val meta = storage.importLut(cubeFile("film.cube", "# a comment\nLUT_3D_SIZE 2\n$identity\n"))
        assertEquals("film", meta.title)
        // The first import in an empty directory is stored as LUT_0, with its title in LUT_0.txt.
        val stored = File(app.filesDir, "LUTs/LUT_0")
        assertTrue(stored.exists())
        assertEquals("film", File(stored.path + ".txt").readText())

        // a fresh storage decodes the stored gzip file
        val reloaded = LutStorage(app).loadLut(MetaLut.fromUri(Uri.fromFile(stored)), CancellationSignal())
        // The first two identity entries, (0,0,0) and (1,0,0), must come back unchanged after the
        // gzip round trip.
        assertArrayEquals(floatArrayOf(0f, 0f, 0f, 1f, 0f, 0f), reloaded.lut3D!!.table.copyOf(6), 0f)
    }

    /** A malformed .cube file fails the import and leaves nothing stored. */
    @Test
    fun malformedCubeFailsImport() = runBlocking {
        val storage = LutStorage(app)
        // The three failure cases are: one entry where size 2 needs eight, a non-numeric value,
        // and entries with no size header.
        for (text in listOf("LUT_3D_SIZE 2\n0 0 0\n", "LUT_3D_SIZE 2\n0 0 x\n", "0 0 0\n")) {
            try {
                storage.importLut(cubeFile("bad.cube", text))
                fail("imported: $text")
            } catch (expected: IOException) {
            }
        }
        // No failed import may leave a file behind. The directory must still exist, because list()
        // returns null for a missing directory and the !! would throw.
        assertEquals(emptyList<String>(), File(app.filesDir, "LUTs").list()!!.toList())
    }

    /** A picked document whose .cube has no title is named after the provider's display name. */
    @Test
    fun untitledDocumentTakesItsDisplayName() = runBlocking {
        // Registers the provider under the URI's authority so that the display-name query reaches
        // it.
        Robolectric.setupContentProvider(Documents::class.java, "documents.test")
        val uri = Uri.parse("content://documents.test/night.cube")
        val identity = (0 until 8).joinToString("\n") { i -> "${i and 1} ${i shr 1 and 1} ${i shr 2}" }
        // The bytes come from the shadow resolver and the name comes from the provider. With no
        // title in the text, the name "night.cube" gives "night".
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream("LUT_3D_SIZE 2\n$identity\n".toByteArray()))
        assertEquals("night", LutStorage(app).importLut(uri).title)
    }

    /**
     * Answers every query with one DISPLAY_NAME row holding the URI's last path segment. Writes
     * change nothing.
     */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
