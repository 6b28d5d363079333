/*
 * Creates an audio encoder for the recorder's codec audio MIME type when audio is enabled,
 * otherwise yields null without creating a codec.
 */
package app.capture

import android.media.MediaCodec

internal class AudioEncoderFactory(
    private val audioEnabled: Boolean,
    private val recorder: DigitalVideoRecorder,
) : () -> MediaCodec? {

    override fun invoke(): MediaCodec? = if (audioEnabled) {
        MediaCodec.createEncoderByType(recorder.videoCodec.audioMimeType)
    } else {
        null
    }
}
