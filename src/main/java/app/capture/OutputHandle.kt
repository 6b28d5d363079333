/*
 * An open output that exposes a writable descriptor and can be closed and published.
 */
package app.capture

import java.io.Closeable
import java.io.FileDescriptor
import java.io.IOException

interface OutputHandle : Closeable {

    @get:Throws(IOException::class)
    val fileDescriptor: FileDescriptor

    override fun close()

    fun publish()
}
