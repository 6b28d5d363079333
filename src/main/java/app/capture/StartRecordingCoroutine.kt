/*
 * Starts a recording in a fixed order: create the output target, prepare the encoders, start the
 * video encoder and hand over its surface, then start audio if there is any. Setup runs inside a
 * try block, so any failure releases the recorder and deletes the created file before rethrowing.
 * The last steps only build a log line.
 */
package app.capture

import android.os.Build
import android.provider.MediaStore
import app.belvaren.ContinuationSubscriber
import app.usb.AudioRouter
import app.util.FpsFormatter
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

internal suspend fun startRecordingCoroutine(recorder: DigitalVideoRecorder) {
    var target: OutputTarget? = null
    // A null stream handle means the recording has no audio source.
    val streamHandle = try {
        target = OutputTarget.create(
            recorder.context, recorder.storagePath, "${recorder.filename}${recorder.videoCodec.fileExtension}",
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        )
        val prepared = DigitalVideoRecorder.prepareVideo(recorder, target)
        // Suspends until the prepared stream delivers a result or an error through
        // ContinuationSubscriber.
        suspendCancellableCoroutine { continuation ->
            prepared.subscribe(ContinuationSubscriber(continuation))
        } as AudioRouter.StreamHandle?
    } catch (e: Exception) {
        // A start that fails releases the recorder (encoders, muxer, thread, file and audio pipe)
        // and deletes its unfinished file, if one was created (not on an unmounted volume); no
        // session is set, so stop() would not reach them.
        recorder.finish()
        recorder.currentOutput?.close()
        recorder.audioPipes.forEach { it.close() }
        target?.delete()
        throw e
    }

    Timber.i("Start Video encoder..")
    recorder.videoEncoder.start()
    // The input surface is handed to the listener only after the video encoder has started.
    recorder.listener.onSurfaceCreated(recorder, recorder.inputSurface!!)

    if (streamHandle != null) {
        Timber.i("Start Audio encoder..")
        recorder.audioEncoder?.start()
        Timber.d("addSink()")
        // The audio encoder starts before the stream sink is added, so audio fed to the sink has a
        // running encoder.
        streamHandle.audioRouter.audioEngine.addStreamSink(streamHandle.descriptor.getFd())
    }
    // The storage type is used only for the log. A missing or primary volume counts as "internal",
    // and anything before N counts as "external".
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
    val modes = if (recorder.withAudio) {
        "${recorder.videoCodec.mimeType}+${recorder.videoCodec.audioMimeType}"
    } else {
        recorder.videoCodec.mimeType
    }
    with(recorder.videoEncoder.inputFormat) {
        Timber.i("DVR2.start($storageType): %s %dx%d@%s", modes, getInteger("width"), getInteger("height"), FpsFormatter.formatFps(recorder.frameRate))
    }
}
