/*
 * LutParser.parse passes a stream to LutCodec.decode with a fresh signal that is never cancelled
 * and a progress callback that does nothing. decode turns the lines into a title and Lut1D/Lut3D
 * tables and returns them as one ColorLut. encode writes a ColorLut back in the order decode reads
 * it. Size lines must precede the data rows, because each row is placed using the sizes declared
 * so far.
 */
package app.lut

import android.os.CancellationSignal
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Reads a `.cube` colour table: `TITLE "…"`, `LUT_1D_SIZE n` and/or `LUT_3D_SIZE n`, optional
 * `DOMAIN_MIN`/`DOMAIN_MAX`, `#` comments, then one `r g b` line per entry (the 1D table first,
 * then the 3D table with red changing fastest). A malformed file throws [IOException].
 */
object LutParser {

    fun parse(input: InputStream?) = LutCodec.decode(input, CancellationSignal()) {}
}

/**
 * The stored form of a LUT: `.cube` text, which [decode] reads with progress and cancellation.
 */
object LutCodec {

    @Throws(IOException::class)
    fun decode(input: InputStream?, signal: CancellationSignal, progress: (Float) -> Unit): ColorLut {
        if (input == null) throw IOException("No input")
        var title: String? = null
        var lut1D: Lut1D? = null
        var lut3D: Lut3D? = null
        // Counts floats stored so far across both tables, three per data row, filling the 1D table
        // first.
        var read = 0
        input.bufferedReader().useLines { lines ->
            for ((index, raw) in lines.withIndex()) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                val parts = line.split(Regex("\\s+"))
                fun fail(): Nothing = throw IOException("Malformed line ${index + 1}: $line")
                when (parts[0]) {
                    "TITLE" -> title = line.substringAfter("TITLE").trim().removeSurrounding("\"")
                    "LUT_1D_SIZE" -> lut1D = Lut1D(parts.getOrNull(1)?.toIntOrNull()?.takeIf { it in 2..65536 } ?: fail())
                    "LUT_3D_SIZE" -> lut3D = Lut3D(parts.getOrNull(1)?.toIntOrNull()?.takeIf { it in 2..256 } ?: fail())
                    "DOMAIN_MIN", "DOMAIN_MAX" -> if (parts.size != 4 || parts.drop(1).any { it.toFloatOrNull() == null }) fail()
                    else -> {
                        // A line starting with an unknown keyword is skipped rather than failing
                        // the file.
                        if (parts[0].first().isLetter()) continue
                        // This is recomputed on every row from the sizes seen so far, so a data
                        // row before any size line meets a total of 0 and fails.
                        val total = (lut1D?.valueCount ?: 0) + (lut3D?.valueCount ?: 0)
                        if (parts.size != 3 || read + 3 > total) fail()
                        val oneD = lut1D?.valueCount ?: 0
                        // Example: if lut1D.valueCount were 6, the third row (read = 6) lands in
                        // the 3D table at offset 0.
                        val table = if (read < oneD) lut1D!!.table else lut3D!!.table
                        val offset = if (read < oneD) read else read - oneD
                        for (c in 0..2) table[offset + c] = parts[c].toFloatOrNull() ?: fail()
                        read += 3
                        // 3072 floats is every 1024 rows; cancellation is checked at that point,
                        // and progress is reported there as well.
                        if (read % 3072 == 0) {
                            signal.throwIfCanceled()
                            progress(read.toFloat() / total)
                        }
                    }
                }
            }
        }
        val total = (lut1D?.valueCount ?: 0) + (lut3D?.valueCount ?: 0)
        // A total of 0 means no size line was given. A read count that differs from the total
        // means the data rows were too few.
        if (total == 0 || read != total) throw IOException("Expected ${total / 3} entries, found ${read / 3}")
        progress(1f)
        return ColorLut(title, lut1D, lut3D)
    }

    fun encode(output: OutputStream, lut: ColorLut) {
        val writer = output.bufferedWriter()
        lut.title?.let { writer.write("TITLE \"$it\"\n") }
        lut.lut1D?.let { writer.write("LUT_1D_SIZE ${it.size}\n") }
        lut.lut3D?.let { writer.write("LUT_3D_SIZE ${it.size}\n") }
        for (table in listOfNotNull(lut.lut1D?.table, lut.lut3D?.table)) {
            for (i in table.indices step 3) writer.write("${table[i]} ${table[i + 1]} ${table[i + 2]}\n")
        }
        // The writer is flushed but not closed, so the caller still owns and closes the output
        // stream.
        writer.flush()
    }
}
