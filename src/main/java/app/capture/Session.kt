package app.capture

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.Surface
import app.camera.settings.VideoCodec
import app.usb.AudioRouter
import u7.i_2

/**
 * A video recording session, started and stopped with suspending calls.
 */
interface Session {

    val elapsedTime: Long

    val isRecording: Boolean

    val isPaused: Boolean

    val outputUris: List<Uri>

    val scope: VideoCodec

    val storagePath: StoragePath

    suspend fun start()

    /**
     * Ends the session started by start().
     */
    suspend fun stop2()

    interface Listener {
        fun onError(throwable: Throwable)

        // Called once the video encoder runs; the surface is the encoder's input.
        fun onStarted(session: Session, surface: Surface)

        // Receives the descriptor the audio engine writes into.
        fun prepareAudioSink(fd: ParcelFileDescriptor): i_2<AudioRouter.StreamHandle>

        fun onStopped(session: Session, surface: Surface)
    }
}
