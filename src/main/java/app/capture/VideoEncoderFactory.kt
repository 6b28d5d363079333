/*
 * Creates a new video encoder for the recorder's codec MIME type each time it is invoked.
 */
package app.capture

import android.media.MediaCodec

internal class VideoEncoderFactory(private val recorder: DigitalVideoRecorder) : () -> MediaCodec {

    override fun invoke(): MediaCodec {
        return MediaCodec.createEncoderByType(recorder.videoCodec.mimeType)
    }
}
