/*
 * Suspending wrapper that asks the reader to stop streaming, passing null.
 */
package app.videostream

internal class StopStreamingContinuation(private val reader: VideoStreamReader) {
    suspend fun run() { reader.stopStreaming(null) }
}
