/*
 * Tracks the render targets (Surface and SurfaceTexture objects) attached to a video stream and
 * starts or stops streaming as that set goes from empty to non-empty and back. Targets arrive
 * through addSurface, the TextureView listener or surfaceCallback; the first one launches
 * startStreaming on the scope, and removing the last one launches stopStreaming. bindStream,
 * running on the USB handler, unbinds any earlier stream, calls the subclass's startStream, then
 * publishes the stream and checks for surfaces under the surfaces lock. Subclasses supply the
 * rendering hooks and the stream start and stop.
 */
package app.usb

import timber.log.Timber

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView
import app.camera.settings.AppSettings
import app.camera.settings.AspectRatio
import app.camera.settings.VideoAspectRatioProvider
import io.reactivex.rxjava3.core.Completable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx3.rxCompletable
import kotlinx.coroutines.withContext
import pl.seltavan.jni.FrameBuffer
import pl.seltavan.jni.ImageDecodeException
import pl.seltavan.jni.VideoFrameListener
import pl.seltavan.jni.VideoStream
import java.io.IOException
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList

abstract class VideoStreamReader(val context: Context) : VideoFrameListener {
    /**
     * Coroutines launched here run on UsbHandlers.usbHandler under a SupervisorJob, so a failing
     * child does not cancel the others; uncaught exceptions go to errorHandler, and do nothing
     * further when it is null.
     */
    protected val scope = CoroutineScope(
        SupervisorJob() + UsbHandlers.usbHandler + CoroutineExceptionHandler { _, throwable ->
            errorHandler?.onError(throwable)
        })
    /**
     * Holds Surface and SurfaceTexture objects alike; a duplicate add returns false and triggers
     * neither onSurfaceAdded nor a start. Its emptiness decides start and stop, so it is read and
     * changed only inside synchronized(surfaces).
     */
    private val surfaces = LinkedHashSet<Any>()
    val listeners = CopyOnWriteArrayList<StreamListener>()

    /**
     * Set by bindStream under the surfaces lock and cleared by unbindStream; surface callbacks
     * capture it and compare it again inside their coroutine.
     */
    var stream: VideoStream? = null

    protected var currentScale = 1.0f

    var released = false
    /**
     * Starts as false when AppSettings reports analytics enabled, true otherwise.
     */
    var ready = !AppSettings(context).isAnalyticsEnabled()
    var errorHandler: ErrorHandler? = null
    var frameSource: AspectRatio = VideoAspectRatioProvider
    var renderer: CameraStatsListener? = null

    abstract suspend fun startStream(stream: VideoStream)
    abstract suspend fun stopStream()
    protected abstract fun onSurfaceAdded(surface: Any, params: Bundle)
    abstract fun setOffset(x: Float, y: Float)
    abstract fun setScale(scale: Float)
    abstract fun getScale(): Float
    abstract fun setFocusPoint(x: Float, y: Float)
    abstract fun updateParams(deviceIndex: Int, paramsFunc: (Bundle) -> Unit)
    protected abstract fun onSurfaceChanged(surface: Any, width: Int, height: Int)
    abstract fun pause()
    abstract fun resume()

    /**
     * Removal and the emptiness check in onSurfaceRemoved share one lock, so the check sees this
     * removal.
     */
    fun removeSurface(surface: Surface) {
        synchronized(surfaces) {
            surfaces.remove(surface)
            onSurfaceRemoved(surface)
        }
    }

    /**
     * An id of 0 adds no SURFACE_TYPE extra; surfaceCallback passes 1. The params lambda fills a
     * new Bundle before the lock is taken.
     */
    fun addSurface(surface: Surface, id: Int = 0, params: Bundle.() -> Unit = {}) {
        val extras = Bundle()
        params(extras)
        if (id != 0) {
            extras.putInt("SURFACE_TYPE", id)
        }
        synchronized(surfaces) {
            // Taken before the add, so it is true only on the change from zero to one surface.
            // Adding A to an empty set starts streaming; adding B does not, and adding A again
            // does nothing.
            val needStart = surfaces.isEmpty()
            if (surfaces.add(surface)) {
                onSurfaceAdded(surface, extras)
                // The first surface starts streaming
                if (needStart) {
                    val s = stream
                    scope.launch {
                        // Starts only if the stream seen when the surface was added is still bound;
                        // a stream bound later is started by bindStream.
                        if (stream === s) {
                            startStreaming(this@VideoStreamReader, s)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both removal paths call this with the lock held. The stream is read inside the coroutine
     * when it runs, not at removal time; a null stream only logs.
     */
    protected open fun onSurfaceRemoved(surface: Any) {
        if (surfaces.isEmpty()) {
            scope.launch {
                stopStreaming(this@VideoStreamReader, stream)
            }
        }
    }

    /**
     * Dispatchers.Unconfined begins on the subscriber's thread until withContext moves the work to
     * the USB handler. If a surface is added before the stream is published, that surface's
     * coroutine sees a different stream and skips, while this call sees the surface and starts
     * streaming. If it is added after, this call sees no surface and the surface's coroutine
     * starts it.
     */
    fun bindStream(stream: VideoStream): Completable {
        return rxCompletable(Dispatchers.Unconfined) {
            withContext(UsbHandlers.usbHandler) {
                log("bindStream $stream")
                unbindStream()
                startStream(stream)

                val hasSurfaces = synchronized(surfaces) {
                    this@VideoStreamReader.stream = stream
                    surfaces.isNotEmpty()
                }

                // 開始済みのsurfaceがある場合
                if (hasSurfaces) {
                    startStreaming(this@VideoStreamReader, stream)
                }
            }
        }
    }

    /**
     * immediate avoids a redispatch when already on the USB handler, as when called from
     * bindStream. stopStreaming runs before the subclass's stopStream, and stream is set to null
     * even when it was already null.
     */
    suspend fun unbindStream() {
        withContext(UsbHandlers.usbHandler.immediate) {
            val s = stream
            if (s != null) {
                log("unbindStream")
                stopStreaming(this@VideoStreamReader, s)
                stopStream()
            }

            stream = null
        }
    }

    /**
     * Replaces any earlier listener. A texture that is already available is reported at once with
     * sizes 0, 0.
     */
    fun bindTextureView(textureView: TextureView, paramsFunc: (Bundle) -> Unit) {
        val listener = TextureListener(paramsFunc)
        textureView.surfaceTextureListener = listener
        if (textureView.isAvailable) {
            listener.onSurfaceTextureAvailable(textureView.surfaceTexture!!, 0, 0)
        }
    }

    /**
     * runBlocking blocks the calling thread until unbindStream has finished on the USB handler.
     */
    open fun release() {
        runBlocking {
            log("release")
            unbindStream()
            log("END release")
        }
    }

    /**
     * Repeats addSurface's start logic for SurfaceTexture objects, without a SURFACE_TYPE extra.
     */
    private inner class TextureListener(private val paramsFunc: (Bundle) -> Unit) :
        TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            Timber.i("onSurfaceTextureAvailable($width, $height)")
            val extras = Bundle()
            paramsFunc(extras)

            synchronized(surfaces) {
                val needStart = surfaces.isEmpty()
                if (surfaces.add(surface)) {
                    onSurfaceAdded(surface, extras)
                    if (needStart) {
                        val s = stream
                        scope.launch {
                            if (stream === s) {
                                startStreaming(this@VideoStreamReader, s)
                            }
                        }
                    }

                }
            }
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            Timber.i("onSurfaceTextureSizeChanged($width, $height)")
            onSurfaceChanged(surface, width, height)
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            Timber.i("onSurfaceTextureDestroyed()")
            synchronized(surfaces) {
                surfaces.remove(surface)
                onSurfaceRemoved(surface)
            }
            // Returning true lets TextureView release the SurfaceTexture itself after this
            // callback.
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        }
    }

    @JvmField val surfaceCallback = object : SurfaceHolder.Callback2 {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // Changes reported while the surface is still being created are skipped, since
            // surfaceCreated handles that surface.
            if (!holder.isCreating) {
                onSurfaceChanged(holder.surface, width, height)
            }
        }

        override fun surfaceRedrawNeededAsync(holder: SurfaceHolder, drawingFinished: Runnable) {
            Timber.i(
                "surfaceRedrawNeededAsync: surfaceValid=%s",
                holder.surface.isValid,
            )
            // Signals completion at once, without waiting for a frame to be drawn.
            drawingFinished.run()
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            addSurface(holder.surface, 1)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            removeSurface(holder.surface)
        }

        override fun surfaceRedrawNeeded(holder: SurfaceHolder) {
            Timber.i("surfaceRedrawNeeded: surfaceValid=%s", holder.surface.isValid)
        }
    }

    interface FrameProcessor {
        @Throws(ImageDecodeException::class)
        fun uploadFrame(frame: FrameBuffer, frameSize: Int)

        fun release()
    }

    interface StreamListener {
        fun onStreamStarted(stream: VideoStream)

        fun onStreamStopped(stream: VideoStream)
    }

    interface ErrorHandler {
        fun onError(throwable: Throwable)
    }

    companion object {
        fun log(message: String) {
            Timber.d("[%s] %s", Thread.currentThread().name, message)
        }

        /**
         * Only IOException is caught and reported on the main thread; other exceptions reach the
         * caller. A null stream only logs.
         */
        suspend fun startStreaming(reader: VideoStreamReader, stream: VideoStream?) {
            try {
                log("startStreaming $stream")
                stream?.let {
                    // Runs on the USB handler thread
                    withContext(UsbHandlers.usbHandler.immediate) {
                        reportStreamStarted(stream, reader)
                    }
                }
                log("END startStreaming")
            } catch (e: IOException) {
                Timber.e(e)

                withContext(Dispatchers.Main) {
                    reader.errorHandler?.onError(e)
                }
            }
        }

        /**
         * Has no catch, so failures from StopStreamingAction reach the caller or the scope's
         * handler.
         */
        suspend fun stopStreaming(reader: VideoStreamReader, stream: VideoStream?) {
            log("stopStreaming $stream")
            stream?.let {
                // Runs on the USB handler thread
                withContext(UsbHandlers.usbHandler.immediate) {
                    StopStreamingAction(reader, stream)()
                }
            }
            log("END stopStreaming")
        }
    }
}
