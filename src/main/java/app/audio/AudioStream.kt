package app.audio

/**
 * An open audio stream as the audio engine reports it (implemented by pl.seltavan.jni.AudioStreamInfo).
 */
interface AudioStream {
    fun getBytesPerSample(): Int
}
