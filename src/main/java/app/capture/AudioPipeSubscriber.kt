package app.capture

import android.media.MediaCodec
import android.media.MediaFormat
import app.usb.AudioRouter
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.subjects.MaybeSubject
import pl.seltavan.jni.AudioException
import pl.seltavan.jni.AudioStreamInfo
import java.io.IOException

/**
 * Receives the audio stream that writes into the recorder's pipe: the first one configures the
 * audio encoder for its sample rate and channel count, reading PCM from the pipe's read end, and
 * resolves the preparation with its handle.
 */
internal class AudioPipeSubscriber(
    private val recorder: DigitalVideoRecorder,
    private val promise: MaybeSubject<AudioRouter.StreamHandle>,
) : Consumer<AudioRouter.StreamHandle> {

    override fun accept(handle: AudioRouter.StreamHandle) {
        if (promise.hasValue()) return
        val streamInfo = handle.stream as AudioStreamInfo
        // No source to record from (NoAudioConfig's empty 0 Hz stream) fails the start as an audio
        // error, which the error dialog finds as the cause.
        if (streamInfo.sampleRate == 0) throw IOException(AudioException("No audio source to record from"))
        val format = MediaFormat.createAudioFormat(
            recorder.videoCodec.audioMimeType, streamInfo.sampleRate, streamInfo.channelCount
        )
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128_000)
        val encoder = recorder.audioEncoder!!
        recorder.audioHandler = recorder.AudioCodecCallback(recorder.audioPipes[0], streamInfo)
        encoder.setCallback(recorder.audioHandler, recorder.handler)
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        promise.onSuccess(handle)
    }
}
