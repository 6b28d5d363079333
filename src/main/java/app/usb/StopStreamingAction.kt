/*
 * Tells each of the owner's listeners that the stream stopped, then closes it, so listeners still
 * see it open.
 */
package app.usb

import timber.log.Timber

import pl.seltavan.jni.VideoStream

class StopStreamingAction(private val owner: VideoStreamReader, private val stream: VideoStream) {
    operator fun invoke() {
        Timber.d("[%s] %s", Thread.currentThread().name, "stopStreaming.withContext")
        owner.listeners.forEach { listener -> listener.onStreamStopped(stream) }
        stream.close()
    }
}
