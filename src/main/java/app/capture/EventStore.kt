package app.capture

import android.media.ImageReader

/**
 * The reader listener while no still is being taken: each frame is acquired and closed at once,
 * so the reader keeps a free buffer for the next one.
 */
internal object EventStore {
    val listener = ImageReader.OnImageAvailableListener { reader ->
        reader.acquireLatestImage()?.close()
    }
}
