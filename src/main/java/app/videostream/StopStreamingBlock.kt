/*
 * Tells every reader listener that the stream stopped, and only then calls stop() on it, so
 * listeners see the stream before it is stopped.
 */
package app.videostream

import la.AppLog
import pl.seltavan.jni.VideoStream

internal class StopStreamingBlock(
    private val reader: VideoStreamReader,
    private val stream: VideoStream
) {

    fun run() {
        AppLog.logger.debug("[%s] %s", Thread.currentThread().name, "stopStreaming.withContext")
        reader.streamListeners.forEach { listener -> listener.onStreamStopped(stream) }
        stream.stop()
    }
}
