/*
 * Turns a BufferedReader into a lazy Sequence of lines: hasNext reads one line ahead into
 * nextValue, and next hands that line out and clears it. Every iterator reads from the same
 * reader.
 */
package io.lines

import java.io.BufferedReader

class LineSequence(private val reader: BufferedReader): Sequence<String> {
    override operator fun iterator(): Iterator<String> {
        return object : Iterator<String> {
            private var nextValue: String? = null
            private var done = false



            override operator fun next(): String {
                if (!hasNext()) {
                    throw NoSuchElementException()
                }
                val answer = nextValue
                nextValue = null
                return answer!!
            }

            override fun hasNext(): Boolean {
                if (nextValue != null) {
                    return true
                }
                if (done) {
                    return false
                }
                // After readLine returns null, done stays set, so an exhausted reader is never
                // read again.
                nextValue = reader.readLine()
                if (nextValue == null) {
                    done = true
                }
                return nextValue != null
            }

        }
    }


}
