/*
 * Describes a recording session and the callbacks it reports to. Settings such as codec, storage
 * path and audio are read from the session. EventListener receives errors and the input surface's
 * lifecycle, and opens audio sources.
 */
package app.capture

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.view.Surface
import app.camera.settings.VideoCodec
import app.usb.AudioRouter
import io.reactivex.rxjava3.core.Flowable

/**
 * A video recording session, started and stopped with suspending calls.
 */
interface Session {

    fun getStartTime(): Long

    fun isRecording(): Boolean

    val withAudio: Boolean

    fun getOutputUris(): List<Uri>

    val videoCodec: VideoCodec

    val storagePath: StoragePath

    val constantFrameRate: Boolean

    suspend fun prepare()

    /**
     * Ends the session started by prepare().
     */
    suspend fun stop()

    suspend fun finish()

    /**
     * startRecordingCoroutine calls onSurfaceCreated with the recorder itself as the session,
     * after its video encoder has started.
     */
    interface EventListener {
        fun onError(throwable: Throwable)

        fun onSurfaceCreated(session: Session, surface: Surface?)

        fun openAudioSource(fd: ParcelFileDescriptor): Flowable<AudioRouter.StreamHandle>

        fun onSurfaceDestroyed(session: Session, surface: Surface?)
    }
}
