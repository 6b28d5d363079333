/*
 * Connects a VideoStream to the display surfaces it feeds, which come from either a TextureView or
 * a SurfaceHolder. Surfaces are kept in one locked set. The first surface added starts streaming:
 * the reader registers itself as the stream's frame listener and tells the stream listeners. A
 * removal that leaves the set empty stops streaming. bindStream swaps the current stream, and
 * starts it at once only if a surface already exists. Uncaught coroutine failures go to
 * errorHandler, and subclasses react through the open hooks.
 */
package app.videostream

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView
import app.camera.settings.AppPreferences
import app.camera.settings.AspectRatio
import app.camera.settings.DefaultAspectRatio
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.rxCompletable
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList
import pl.seltavan.jni.FrameBuffer
import pl.seltavan.jni.ImageDecodeException
import pl.seltavan.jni.VideoFrameListener
import pl.seltavan.jni.VideoStream

abstract class VideoStreamReader(private val context: Context) : VideoFrameListener {

    private companion object {

        private fun logMessage(message: String) = la.a_2.c.h("[%s] %s", Thread.currentThread().name, message)
    }

    /**
     * The callback fills a fresh Bundle before the surface is registered, so whatever it puts
     * there reaches onSurfaceAdded as its args.
     */
    inner class TextureListener(private val callback: (Bundle) -> Unit) : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            la.a_2.c.d("onSurfaceTextureAvailable($width, $height)")
            val args = Bundle()
            callback(args)

            synchronized(surfaces) {
                // Emptiness is read before the add, so only the change from zero surfaces to one
                // launches a start. Adding a surface that is already present returns false and
                // does nothing.
                val isEmpty = surfaces.isEmpty()
                if (surfaces.add(surface)) {
                    onSurfaceAdded(surface, args)
                    if (isEmpty) {
                        // currentStream is read when the coroutine runs, not when launch is
                        // called, so a stream bound in between is the one started.
                        scope.launch { startStreaming(currentStream) }
                    }
                }
            }
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            la.a_2.c.d("onSurfaceTextureDestroyed()")
            synchronized(surfaces) {
                surfaces.remove(surface)
                // Called even if the surface was not in the set. The default hook stops streaming
                // once the set is empty.
                onSurfaceRemoved(surface)
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            la.a_2.c.d("onSurfaceTextureSizeChanged($width, $height)")
            onSurfaceChanged(surface, width, height)
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
    }

    interface ErrorHandler {

        fun onError(e: Throwable)
    }

    interface FrameConsumer {

        @Throws(ImageDecodeException::class)
        fun onFrame(buffer: FrameBuffer, index: Int)

        fun release()
    }

    /**
     * Sends uncaught exceptions from coroutines launched in scope to the reader's errorHandler. If
     * no handler is set, the exception is dropped here.
     */
    private class CoroutineErrorHandler(private val reader: VideoStreamReader) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            reader.errorHandler?.onError(exception)
        }
    }

    interface StreamListener {

        fun onStreamStarted(stream: VideoStream)

        fun onStreamStopped(stream: VideoStream)
    }

    private val scope = CoroutineScope(ErrorOwner.dispatcher + CoroutineErrorHandler(this))

    /**
     * Holds both SurfaceTexture and Surface objects, hence Any. Every access that changes it
     * synchronizes on the set itself.
     */
    private val surfaces = LinkedHashSet<Any>()

    /**
     * Copy-on-write lets notification loops run while listeners are added or removed on other
     * threads.
     */
    internal val streamListeners = CopyOnWriteArrayList<StreamListener>()

    private var hasPendingStart = false

    protected var currentStream: VideoStream? = null

    internal var errorHandler: ErrorHandler? = null

    protected var listener: ViewportListener? = null

    var aspectRatio: AspectRatio = DefaultAspectRatio
        private set

    open var scale: Float = 1.0f

    private val surfaceCallback = object : SurfaceHolder.Callback2 {

        override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
            // Size reports that arrive while the surface is still being created are skipped,
            // because surfaceCreated handles that case through addSurface.
            if (!surfaceHolder.isCreating) {
                onSurfaceChanged(surfaceHolder.surface, width, height)
            }
        }

        override fun surfaceCreated(surfaceHolder: SurfaceHolder) = addSurface(surfaceHolder.surface, 1)

        override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) = removeSurface(surfaceHolder.surface)

        override fun surfaceRedrawNeeded(surfaceHolder: SurfaceHolder) {
            la.a_2.c.d("surfaceRedrawNeeded: surfaceValid=%s", surfaceHolder.surface.isValid)
        }

        override fun surfaceRedrawNeededAsync(surfaceHolder: SurfaceHolder, callback: Runnable) {
            la.a_2.c.d("surfaceRedrawNeededAsync: surfaceValid=%s", surfaceHolder.surface.isValid)
            // Runs the callback at once, so the redraw counts as finished immediately.
            callback.run()
        }
    }

    var isSupported = !AppPreferences(context).isAnalyticsEnabled

    open fun onAttach() = Unit

    open fun onAspectRatioChanged(ratio: AspectRatio) {
    }

    open fun onDetach() = Unit

    open fun onFocusChanged(x: Float, y: Float) = Unit

    open fun onScaleGesture(scale: Float, duration: Float) = Unit

    open suspend fun onStreamBound(stream: VideoStream) = Unit

    open suspend fun onStreamUnbinding(stream: VideoStream) = Unit

    open fun onSurfaceAdded(surface: Any, args: Bundle) = Unit

    open fun onSurfaceChanged(surface: Any, width: Int, height: Int) = Unit

    open fun onSurfaceRemoved(surface: Any) {
        if (surfaces.isEmpty()) {
            scope.launch { stopStreaming(currentStream) }
        }
    }

    fun addSurface(surface: Surface, flag: Int) {
        val args = Bundle().apply {
            // A flag of 0 leaves the bundle empty. For example, surfaceCreated passes 1, which
            // stores FLAGS=1.
            if (flag != 0) {
                putInt("FLAGS", flag)
            }
        }
        synchronized(surfaces) {
            val isEmpty = surfaces.isEmpty()
            if (surfaces.add(surface)) {
                onSurfaceAdded(surface, args)
                if (isEmpty) {
                    scope.launch { startStreaming(currentStream) }
                }
            }
        }
    }

    /**
     * Returns a Completable that does the work only when subscribed. The old stream is unbound
     * first so it stops before the new one is hooked in. onStreamBound runs while currentStream is
     * still null.
     */
    fun bindStream(stream: VideoStream) = rxCompletable(CoroutineName("bindStream")) {
        withContext(ErrorOwner.dispatcher) {
            logMessage("bindStream $stream")
            unbindStream()
            onStreamBound(stream)
            currentStream = stream
            // With no surface yet, the start waits until the first surface arrives.
            if (surfaces.isNotEmpty()) {
                startStreaming(stream)
            }
        }
    }

    private suspend fun startStreaming(stream: VideoStream?) {
        try {
            logMessage("startStreaming $stream")
            if (stream != null) {
                withContext(ErrorOwner.dispatcher.immediate) {
                    stream.addFrameListener(this@VideoStreamReader)
                    // Listeners are notified in a child coroutine. withContext still waits for
                    // that child, so startStreaming returns only after every listener has been
                    // told.
                    launch {
                        streamListeners.forEach {
                            it.onStreamStarted(stream)
                        }
                    }
                }
            }
            logMessage("END startStreaming")
        } catch (e: IOException) {
            la.a_2.b(e)
            withContext(Dispatchers.Main) {
                errorHandler?.onError(e)
            }
        }
    }

    internal suspend fun stopStreaming(stream: VideoStream?) {
        logMessage("stopStreaming $stream")
        if (stream != null) {
            withContext(ErrorOwner.dispatcher.immediate) {
                stream.removeFrameListener(this@VideoStreamReader)
                // Stop notifications run inline, unlike the start path.
                streamListeners.forEach {
                    it.onStreamStopped(stream)
                }
            }
        }
        logMessage("END stopStreaming")
    }

    /**
     * Blocks the calling thread until the current stream is fully unbound.
     */
    open fun release() = runBlocking {
        logMessage("release")
        unbindStream()
        logMessage("END release")
    }

    fun removeSurface(surface: Surface) {
        synchronized(surfaces) {
            surfaces.remove(surface)
            onSurfaceRemoved(surface)
        }
    }

    /**
     * The stream is stopped before onStreamUnbinding runs, and it is cleared afterwards. With no
     * stream bound, this only sets currentStream to null.
     */
    suspend fun unbindStream() = withContext(ErrorOwner.dispatcher.immediate) {
        logMessage("unbindStream")
        currentStream?.apply {
            stopStreaming(this)
            onStreamUnbinding(this)
        }
        currentStream = null
    }

    fun updateAspectRatio(ratio: AspectRatio) {
        // The property changes at once, while the hook runs later on scope.
        aspectRatio = ratio
        scope.launch { onAspectRatioChanged(ratio) }
    }
}
