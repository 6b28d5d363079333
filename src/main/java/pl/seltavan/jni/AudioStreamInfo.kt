/*
 * Holds audio stream properties as fields that anyone can read but only this class can set, and
 * reports the sample width for the stored format code. No code in the class writes the fields, so
 * they read as zero until something else sets them. @Keep tells code shrinking to keep the class.
 */
package pl.seltavan.jni

import androidx.annotation.Keep
import com.google.common.base.MoreObjects
import app.audio.AudioStream

@Keep
class AudioStreamInfo: AudioStream {
    /**
     * Format codes that getBytesPerSample maps to a sample width. format may also hold any other
     * Int.
     */
    companion object {
        public const val PCM_I16 = 1
        public const val PCM_FLOAT = 2
        public const val PCM_I24 = 3
        public const val PCM_I32 = 4
    }

    var bufferCapacity: Int = 0
        private set

    var bufferSize: Int = 0
        private set

    var channelCount: Int = 0
        private set

    var currentState: Int = 0
        private set

    var deviceId: Int = 0
        private set

    var direction: Int = 0
        private set

    var format: Int = 0
        private set

    var framesPerBurst: Int = 0
        private set

    var framesPerDataCallback: Int = 0
        private set

    var framesRead: Long = 0
        private set

    var framesWritten: Long = 0
        private set

    var performanceMode: Int = 0
        private set

    var sampleRate: Int = 0
        private set

    var sharingMode: Int = 0
        private set

    var useAPI: Int = 0
        private set

    var xRunCount: Int = 0
        private set

    /**
     * Values are added without names, so device 3 with sampleRate 48000 and 2 channels prints as
     * AudioStreamInfo{3, 48000, 2}.
     */
    override fun toString(): String {
        val helper = MoreObjects.toStringHelper(this)
        helper.addValue(deviceId)
        helper.addValue(sampleRate)
        helper.addValue(channelCount)
        return helper.toString()
    }

    /**
     * Width of one sample in bytes: PCM_I16 gives 2, PCM_I24 gives 3, PCM_I32 gives 4 and
     * PCM_FLOAT gives 4. Any other code, including the default 0, falls back to 1.
     */
    override fun getBytesPerSample(): Int {
        val bytes: Int
        when (format) {
            AudioStreamInfo.PCM_I16 -> bytes = Short.SIZE_BYTES
            AudioStreamInfo.PCM_I24 -> bytes = 3
            AudioStreamInfo.PCM_I32 -> bytes = Int.SIZE_BYTES
            AudioStreamInfo.PCM_FLOAT -> bytes = java.lang.Float.BYTES
            else -> bytes = 1 // default
        }
        return bytes
    }
}
