/*
 * Stand-in for the per-surface GL renderers of VideoStreamRenderer (a renderer, not rebuilt):
 * GlSurfaceBase and its kinds SurfaceRenderer (main view, crop guide), SecondarySurfaceRenderer and
 * WaveformGpu (waveform scope). No EGL window surface is made; each surface keeps its stream,
 * config, LUT, transform and frame renderer, and on its render thread runs the frame renderer for
 * every frame drawn (the GL calls do nothing under Robolectric), then posts the frame to a Surface.
 */
package app.render

import android.content.Context
import android.opengl.EGLContext
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.Surface
import app.camera.settings.DeviceConfig
import app.lut.ColorLut
import io.reactivex.rxjava3.disposables.CompositeDisposable
import pl.seltavan.jni.VideoStream

open class GlSurfaceBase(
    val context: Context,
    val surface: Any,
    val options: Bundle,
    val sharedContext: EGLContext?,
    val onError: (Throwable) -> Unit,
) {
    val transform = SurfaceTransform()
    val renderThread = HandlerThread("GLThread: $surface")
    var handler: Handler? = null
    val disposables = CompositeDisposable()

    var stream: VideoStream? = null
    var config: DeviceConfig? = null
    var currentLut: ColorLut? = null
    var frameRenderer: IFrameRenderer? = null
    var framesDrawn = 0L
    var isActive = false

    /** Messages: 4 resize (arg1 x arg2), 5 draw, 7 stream stopped. */
    val handlerCallback = Handler.Callback { msg: Message ->
        try {
            when (msg.what) {
                4 -> transform.viewport.setViewSize(msg.arg1.toFloat(), msg.arg2.toFloat())
                5 -> {
                    frameRenderer?.draw(transform, currentLut)
                    framesDrawn++
                    present()
                }
                7 -> isActive = false
            }
        } catch (e: Exception) {
            onError(e)
        }
        true
    }

    /** As eglSwapBuffers: the drawn frame goes to the surface's consumer (an ImageReader gets an image). */
    private fun present() {
        val window = surface as? Surface ?: return
        if (window.isValid) window.unlockCanvasAndPost(window.lockCanvas(null))
    }

    fun requireHandler(): Handler = checkNotNull(handler) { "render thread not started" }

    open fun bindStream(stream: VideoStream, config: DeviceConfig?) {
        this.stream = stream
        this.config = config
        transform.viewport.setContentSize(stream.width.toFloat(), stream.height.toFloat())
        isActive = true
        // A stop (7) of the stream before may still be queued: the binding is marked again behind it.
        handler?.post { isActive = true }
    }

    fun setRendererFactory(factory: FrameRendererFactory) {
        requireHandler().post {
            frameRenderer?.release()
            frameRenderer = factory.create(context)
        }
    }

    fun setLut(lut: ColorLut?) {
        requireHandler().post { currentLut = lut }
    }

    fun drawFrame(frameTime: Long, frame: Int, isStill: Boolean) {
        if (isActive) requireHandler().obtainMessage(5, frame, if (isStill) 1 else 0, frameTime).sendToTarget()
    }

    fun requestRender() {
        handler?.sendEmptyMessage(5)
    }

    open fun release() {
        disposables.clear()
        handler?.post {
            frameRenderer?.release()
            frameRenderer = null
        }
        renderThread.quitSafely()
        isActive = false
    }
}

open class SurfaceRenderer(context: Context, surface: Any, options: Bundle, sharedContext: EGLContext?, onError: (Throwable) -> Unit) :
    GlSurfaceBase(context, surface, options, sharedContext, onError) {
    var gridType: QuadRenderer.CropMode = QuadRenderer.CropMode.None
        private set

    fun setGridType(type: QuadRenderer.CropMode) {
        gridType = type
        requestRender()
    }
}

class SecondarySurfaceRenderer(context: Context, surface: Any, options: Bundle, sharedContext: EGLContext?, onError: (Throwable) -> Unit) :
    GlSurfaceBase(context, surface, options, sharedContext, onError)

class WaveformGpu(context: Context, surface: Any, options: Bundle, sharedContext: EGLContext?, onError: (Throwable) -> Unit) :
    GlSurfaceBase(context, surface, options, sharedContext, onError) {
    enum class WaveformType { Luma, LumaTinted, RGB }

    // As the real surface's GL setup does, the WAVEFORM_TYPE option gives the type it starts with.
    var waveformType = options.getSerializable("WAVEFORM_TYPE") as WaveformType
        private set

    fun setWaveformType(type: WaveformType) {
        waveformType = type
        requestRender()
    }
}
