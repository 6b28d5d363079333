/*
 * Passes the IOException to the reader's error handler and returns null when no handler is set.
 */
package app.videostream

import java.io.IOException

internal class StreamErrorNotify(private val reader: VideoStreamReader, private val error: IOException) {
    fun run(): Unit? {
        return reader.errorHandler?.onError(error)
    }

}
