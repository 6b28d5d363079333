/*
 * Presents a BufferedReader as a Sequence of its lines. hasNext reads one line ahead into
 * nextLine, and next hands that line out and clears it. Once readLine returns null, eof stops any
 * further reads. Every iterator shares the one reader, so iterating again continues where the last
 * iteration stopped.
 */
package app.lines

import java.io.BufferedReader
import java.util.NoSuchElementException

/**
 * Lazily reads the lines of [reader], one line per element.
 */
class LineIterable(val reader: BufferedReader) : Sequence<String> {

    override fun iterator() = object : Iterator<String> {
        private var nextLine: String? = null
        private var eof = false

        override fun hasNext(): Boolean {
            if(nextLine == null && !eof) {
                nextLine = reader.readLine()
                if(nextLine == null) {
                    eof = true
                }
            }

            return nextLine != null
        }

        override fun next(): String {
            return if(hasNext()) {
                val line = nextLine
                nextLine = null
                line!!
            } else {
                throw NoSuchElementException()
            }
        }
    }
}
