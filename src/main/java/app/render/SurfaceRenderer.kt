/*
 * Owns one GL render thread, picked by the kind of target surface, and a sprite transform that
 * scales and centres frames on it. The public calls setMaterialComposer, setLut, updateAspectRatio
 * and postFrame only post numbered messages to handler, which RenderHandler executes; the GL-side
 * hooks drawFrame, setupStream and onSurfaceChanged are called from there and may be overridden.
 * handler is lateinit and must be assigned before any of those calls. release stops the thread and
 * waits for it, and the thread's onRelease frees the program, host, EGL surface and owned window.
 */
package app.render

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import app.camera.settings.AspectRatio
import app.camera.settings.VideoAspectRatioProvider
import com.google.common.base.MoreObjects
import egl.GlErrors
import egl.QuadBuffers
import egl.RenderHost
import egl.SurfaceConfig
import hb.a_2
import app.lut.ColorLut
import pl.seltavan.jni.VideoStream

/**
 * Renders shader programs to a surface on its own GL thread.
 *
 * @param context Base context for ShaderProgram instances.
 * @param surface Destination 'surface'. Must be Surface or SurfaceTexture instance.
 * @param options Surface options: "SURFACE_TYPE" and "CFR".
 * @param inputContext Shared GLES context.
 * @param onError Function that will be called when an exception or error is thrown.
 */
open class SurfaceRenderer(
    val context: Context,
    val surface: Any,
    val options: Bundle,
    inputContext: EGLContext?,
    onError: (Throwable) -> Unit,
) {
    /**
     * SURFACE_TYPE 1 marks a preview and 3 an encoder; a missing key reads as 0, which is neither.
     */
    val isPreview = options.getInt("SURFACE_TYPE") == 1
    val isEncoder = options.getInt("SURFACE_TYPE") == 3
    /**
     * When CFR is absent it reads as false, and message 5 then draws each frame once with no
     * presentation timestamp.
     */
    val constantFrameRate = options.getBoolean("CFR")
    /**
     * A SurfaceTexture gets TextureWindowThread; anything else is cast to Surface, so other types
     * throw ClassCastException at construction.
     */
    val thread: RenderThread = when (surface) {
        is SurfaceTexture -> TextureWindowThread(surface, inputContext, isPreview)
        else -> SurfaceWindowThread(surface as Surface, inputContext, isPreview)
    }.apply {
        this.onError = onError
    }

    val timer = v7.b_2()
    val handlerSource: RenderHandler = RenderHandler(this)
    lateinit var handler: Handler
    var ready = false

    /**
     * Current program, replaced by message 1; null makes drawFrame clear without drawing.
     */
    var program: ShaderProgram? = null

    // Type 2 stretches, type 1 keeps the ratio.
    var resizeMode = ResizeMode(2, 0f)
    /**
     * Frame step in 100 ns units, not a rate, and set by setupStream; the default 1 means 100 ns.
     */
    var fps = 1
    /**
     * Next presentation time on the System.nanoTime clock, reset when the program changes and
     * advanced by message 5.
     */
    var frameTimeNanos: Long = 0

    /**
     * Pixel-space orthographic projection, filled in by onSurfaceChanged.
     */
    val projectionMatrix = FloatArray(16)
    val drawer = SpriteTransform(QuadBuffers(2))
    val transformer: SpriteSpringController = SpriteSpringController(drawer)

    /**
     * Releases the current shader program.
     */
    open fun onDestroyGL() {
        a_2.a.j("onDestroyGL()")
        program?.release()
    }

    /**
     * Draws a frame with the given program. Buffers are swapped by the caller.
     *
     * @param buffer id of the drawn frame
     */
    open fun drawFrame(p: ShaderProgram?, buffer: Int) {
        // Clears with the current clear colour, which is opaque black after onSurfaceChanged.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        if (p != null) drawer.draw(projectionMatrix, p)
    }

    /**
     * Sets up how frames are scaled to the surface.
     *
     * @param fps expected frame rate of the stream
     */
    open fun setupStream(width: Int, height: Int, fps: Int, resizeMode: ResizeMode) {
        val sX: Float
        val sY: Float
        a_2.a.j("onSetupStreamGL(): fps=%d, resizeMode=%s", fps, resizeMode)
        this.resizeMode = resizeMode
        this.fps = fps
        val ratio: Float = resizeMode.ratio
        val inputRatio = width.toFloat() / height.toFloat()
        // Type 2 stretches to the full size. Otherwise the largest box of the given ratio fits
        // inside: 1080x1920 with ratio 0.75 has inputRatio 0.5625, so the width stays 1080 and the
        // height becomes 1440, while 1920x1080 with 4/3 gives 1440x1080.
        if (resizeMode.type == 2) {
            sX = width.toFloat()
            sY = height.toFloat()
        } else {
            sX = if (inputRatio < ratio) width.toFloat() else height.toFloat() * ratio
            sY = if (inputRatio < ratio) width.toFloat() / ratio else height.toFloat()
        }

        drawer.setScale(sX, sY)
    }

    /**
     * Called every time the viewport surface changes.
     */
    open fun onSurfaceChanged(width: Int, height: Int) {
        a_2.a.j("onSurfaceChangedGL(): surface %dx%d", width, height)
        // Maps pixels to clip space with the origin at the bottom-left, and the translation below
        // centres the sprite on the surface.
        Matrix.orthoM(projectionMatrix, 0, 0f, width.toFloat(), 0f, height.toFloat(), -1f, 1f)
        drawer.setTranslation(width.toFloat() / 2f, height.toFloat() / 2f)
        GLES20.glViewport(0, 0, width, height)
        // Depth testing and culling are off and alpha blending is on, so the sprite composites
        // over the clear colour.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GlErrors.checkError("setupGL")
    }

    /**
     * Hook that only logs here; subclasses may override it.
     */
    open fun onSetupGL(config: SurfaceConfig) {
        a_2.a.j("onSetupGL()")
    }

    open fun postFrame(timestamp: Long, frameInterval: Int, buffer: Int) {
        // Any still-queued frame is discarded so only the newest timestamp is drawn; frames posted
        // faster than they render are dropped.
        handler.removeMessages(5)
        // arg1 is the frame interval, arg2 the buffer id and obj the boxed timestamp, as message 5
        // reads them.
        handler.obtainMessage(5, frameInterval, buffer, timestamp).sendToTarget()
    }

    /**
     * No-op hook called after message 5 with latency and draw time in milliseconds.
     */
    open fun onFrameDrawn(total: Long, draw: Long, videoId: Int) {}

    /**
     * Changes the aspect ratio that frames are scaled to.
     */
    fun updateAspectRatio(stream: VideoStream, aspectRatio: AspectRatio) {
        // Non-preview surfaces always stretch; a preview stretches for VideoAspectRatioProvider
        // and otherwise keeps the ratio from toRational.
        val resize: ResizeMode = if (!isPreview) ResizeMode(2, 0f) else {
            when (aspectRatio) {
                is VideoAspectRatioProvider -> ResizeMode(2, 0f)

                else -> {
                    val rational = aspectRatio.toRational(stream)
                    ResizeMode(1, rational.toFloat())
                }
            }
        }
        // The stream's frameInterval travels in arg1 and becomes fps on the handler side.
        handler.obtainMessage(3, stream.frameInterval, 0, resize).sendToTarget()
    }

    fun setLut(lut: ColorLut?) {
        // Passing null removes any LUT.
        handler.obtainMessage(6, lut).sendToTarget()
    }

    fun setMaterialComposer(materialComposer: MaterialComposer) {
        handler.obtainMessage(1, materialComposer).sendToTarget()
    }

    /**
     * Runs on the caller's thread and changes transformer directly rather than posting a message.
     */
    fun resetTransform() {
        val transformer = this.transformer
        a_2.a.j("transformTo() 0.0,0.0")
        transformer.flingX.cancel()
        transformer.flingY.cancel()
        val offset = transformer.offset
        offset.x = 0f
        offset.y = 0f
        val springX = transformer.springX
        springX.h = -Float.MAX_VALUE
        springX.g = Float.MAX_VALUE
        springX.j(0f)
        transformer.springX.j(0f)
        val springY = transformer.springY
        springY.h = -Float.MAX_VALUE
        springY.g = Float.MAX_VALUE
        springY.j(0f)
        transformer.springY.j(0f)
    }

    fun release() {
        a_2.a.j("release()")
        timer.d()
        thread.quitSafely()
        try {
            // Blocks until the thread ends; an interrupt is swallowed, so release can return
            // before the thread has finished, and the interrupt flag is left cleared.
            thread.join()
        } catch (e: InterruptedException) {
            // ignored
        }
    }

    /**
     * The thread name includes the surface, and previews pass -4 where other surfaces pass 0 to
     * GlThread. windowSurface is lateinit and is read by RenderHandler on every message that
     * passes its checks.
     */
    abstract inner class RenderThread(
        context: EGLContext?,
        isPreview: Boolean,
    ) : GlThread(
        "GLThread: $surface",
        context,
        if (isPreview) -4 else 0,
        isEncoder
    ) {
        lateinit var windowSurface: SurfaceConfig
        abstract fun isSurfaceValid(): Boolean
        abstract fun createSurface(host: RenderHost): SurfaceConfig

        final override fun onRelease(host: RenderHost) {
            a_2.a.p(name)
            a_2.a.j("Release GL resources!")
            // The program is released first, while the host and surface still exist.
            onDestroyGL()
            host.release()
            val surface = windowSurface
            EGL14.eglDestroySurface(surface.host.display, surface.eglSurface)
            surface.eglSurface = EGL14.EGL_NO_SURFACE
            val window = surface.window
            if (window != null) {
                // A window is released only when the SurfaceConfig owns it; the reference is
                // dropped in both cases.
                if (surface.ownsWindow) {
                    window.release()
                }
                surface.window = null
            }
        }
    }

    /**
     * Type 2 means stretch, and any other value is printed as RATIONAL; ratio is width over height
     * and matters only when the mode is not stretch.
     */
    class ResizeMode(val type: Int, val ratio: Float) {
        override fun toString(): String {
            val stringBuilder = MoreObjects.toStringHelper(this)
            stringBuilder.addValue(if (type == 2) "STRETCH" else "RATIONAL")
            stringBuilder.addValue(ratio.toString())
            return stringBuilder.toString()
        }
    }


    inner class TextureWindowThread(
        val surfaceTexture: SurfaceTexture,
        context: EGLContext?,
        isPreview: Boolean,
    ) : RenderThread(context, isPreview) {
        override fun createSurface(host: RenderHost): SurfaceConfig =
            SurfaceConfig(host, surfaceTexture)

        /**
         * A SurfaceTexture target is always treated as valid.
         */
        override fun isSurfaceValid(): Boolean = true
    }

    inner class SurfaceWindowThread(
        val surface: Surface,
        context: EGLContext?,
        isPreview: Boolean,
    ) : RenderThread(context, isPreview) {
        override fun createSurface(host: RenderHost): SurfaceConfig =
            SurfaceConfig(host, surface)

        /**
         * While the Surface is invalid, RenderHandler drops every message.
         */
        override fun isSurfaceValid(): Boolean = surface.isValid
    }
}
