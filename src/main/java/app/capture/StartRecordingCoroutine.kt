package app.capture

import android.os.Build
import android.provider.MediaStore
import app.format.IntervalFormatter
import app.belvaren.ContinuationSubscriber
import app.usb.AudioRouter
import hb.a_2
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The order matters: the output target is created, the recorder is prepared, then the encoders
 * start.
 */
internal suspend fun startRecordingCoroutine(recorder: DigitalVideoRecorder2) {
    val target = OutputTarget.create(
        recorder.context, recorder.storagePath, "${recorder.filename}${recorder.config.fileExtension}",
        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
    )
    val prepared = DigitalVideoRecorder2.prepareVideo(recorder, target)
    // Suspends until preparation emits. A null handle means no audio stream. Cancelling the
    // coroutine cancels the wait.
    val streamHandle: AudioRouter.StreamHandle? = suspendCancellableCoroutine { continuation ->
        prepared.e(ContinuationSubscriber(continuation))
    }

    a_2.f("Start Video encoder..")
    // The video encoder runs before the listener gets the input surface. inputSurface must be set
    // by preparation, or this throws.
    recorder.videoEncoder.start()
    recorder.listener.onStarted(recorder, recorder.inputSurface!!)

    if (streamHandle != null) {
        a_2.f("Start Audio encoder..")
        // The audio encoder is started before the sink is attached to the audio engine.
        recorder.audioEncoder?.start()
        a_2.j("addSink()")
        streamHandle.audioRouter.audioEngine.addSink(streamHandle.descriptor.getFd())
    }
    // Volumes are reported as "internal" when the volume is primary or cannot be found. Before N
    // they are always reported as "external".
    val storageType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val volume = recorder.storagePath.findVolume(recorder.context)
        if (volume == null || volume.isPrimary) {
            "internal"
        } else {
            "external"
        }
    } else {
        "external"
    }
    // With audio enabled, both MIME types are logged, e.g. video/avc+audio/mp4a-latm.
    val modes = if (recorder.audioEnabled) {
        "${recorder.config.mimeType}+${recorder.config.audioMimeType}"
    } else {
        recorder.config.mimeType
    }
    with(recorder.videoEncoder.inputFormat) {
        a_2.f("DVR2.start($storageType): %s %dx%d@%s", modes, getInteger("width"), getInteger("height"), IntervalFormatter.format(recorder.frameRate))
    }
}
