/*
 * Holds an audio codec and a source. A source value of 100 becomes MediaRecorder's default source,
 * and any other value passes through unchanged.
 */
package app.camera

import android.media.MediaRecorder
import pl.seltavan.config.AudioCodec

data class SimpleAudioConfig(val audioCodec: AudioCodec, val internalAudioSource: Int) : AudioConfig() {
    override val audioSource: Int

    init {
        audioSource = if (internalAudioSource == 100) {
            MediaRecorder.AudioSource.DEFAULT
        } else {
            internalAudioSource
        }
    }
}
