/*
 * Draws a sprite onto either a SurfaceTexture or a Surface through a dedicated GL thread, picked
 * at construction from the surface's type. Calls from other threads (aspect ratio, material
 * composer, color LUT, frame time) are only posted as messages to handler, and callback wraps this
 * renderer in a RenderHandlerCallback. The open GL hooks set the projection, viewport, blending
 * and sprite size. drawFrame draws the sprite with currentProgram, and onDestroyGL runs from the
 * render thread's EGL release. release() stops that thread and joins it.
 */
package app.render

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.Matrix
import android.os.Bundle
import android.os.Handler
import android.view.Surface
import app.camera.settings.AspectRatio
import app.camera.settings.DefaultAspectRatio
import app.utils.hasFlag
import com.android.grafika.gles.Drawable2d
import com.google.common.base.MoreObjects
import commands.CommandQueue
import gles.EglCore
import gles.EglWindowSurface
import gles.GlUtil
import logging.AppLog
import lut.ColorLut
import pl.seltavan.jni.VideoStream

open class GlRenderer(
    val context: Context,
    val surface: Any,
    val options: Bundle,
    sharedContext: EGLContext?,
    onError: ((Throwable) -> Unit)?,
) {
    /**
     * Must be assigned before any posting method runs, because reading a lateinit that was never
     * set throws.
     */
    lateinit var handler: Handler

    /**
     * The program drawFrame uses; while it is null, frames are only cleared, and onDestroyGL
     * releases it.
     */
    var currentProgram: MaterialRenderer? = null

    /**
     * Bundle.getInt returns 0 for a missing FLAGS key. The result picks the thread's -4/0 argument
     * and decides whether non-default aspect ratios apply.
     */
    val hasFlag =
        options.getInt("FLAGS")
            .hasFlag(1)

    /**
     * A SurfaceTexture gets a TextureRenderThread; any other surface is cast to Surface, so an
     * object of another type throws ClassCastException here.
     */
    val renderThread: RenderThread =
        if (this.surface is SurfaceTexture) {
            TextureRenderThread(this.surface, sharedContext, this.hasFlag)
        } else {
            SurfaceRenderThread(this.surface as Surface, sharedContext, hasFlag)
        }

    /**
     * Placed after renderThread because Kotlin runs property initializers and init blocks in
     * declaration order.
     */
    init {
        renderThread.errorCallback = onError
    }

    val commandQueue = CommandQueue(0)
    val callback: Handler.Callback = RenderHandlerCallback(this)

    /**
     * These defaults (stretch, ratio 0, fps 1) hold until onSetupStreamGL replaces them.
     */
    var resizeMode = ResizeMode(MODE_STRETCH, 0f)
    var fps = 1

    val projectionMatrix = FloatArray(16)

    val drawer = Sprite(Drawable2d(Drawable2d.Prim.RECTANGLE))
    val transformer = SpriteAnimator(drawer)

    open fun onFrame(frameIndex: Long, duration: Long, presentationTime: Int) {
    }

    /**
     * With the flag off, or with a DefaultAspectRatio, the mode is stretch; otherwise it uses the
     * stream's rational ratio, e.g. 16:9 gives about 1.778. The message carries frameInterval as
     * arg1 and the mode as obj.
     */
    fun updateAspectRatio(stream: VideoStream, aspectRatio: AspectRatio) {
        val resizeMode =
            if (hasFlag)
                when (aspectRatio) {
                    is DefaultAspectRatio ->
                        ResizeMode(MODE_STRETCH, 0f)
                    else ->
                        aspectRatio.toRational(stream).let {
                            ResizeMode(MODE_RATIONAL, it.toFloat())
                        }
                }
            else {
                ResizeMode(MODE_STRETCH, 0f)
            }

        handler.obtainMessage(SetupStreamMsg, stream.frameInterval, 0, resizeMode)
            .sendToTarget()
    }

    open fun onSetupGL(surface: EglWindowSurface) {
        AppLog.root.debug("onSetupGL()")
    }

    open fun onSurfaceChangedGL(width: Int, height: Int) {
        AppLog.root.debug("onSurfaceChangedGL(): surface %dx%d", width, height)

        // The projection is orthographic in pixels with its origin at the bottom-left, so the
        // sprite centre at (width/2, height/2), e.g. (540, 960) on 1080x1920, is the surface
        // centre.
        Matrix.orthoM(projectionMatrix, 0, 0f, width.toFloat(), 0f, height.toFloat(), -1f, 1f)

        drawer.translateX = width.toFloat() / 2
        drawer.translateY = height.toFloat() / 2
        drawer.matrixDirty = false

        // Turns depth test and culling off, enables standard alpha blending and sets an opaque
        // black clear colour.
        GLES30.glViewport(0, 0, width, height)
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        GlUtil.checkGlError("setupGL")
    }

    open fun onSetupStreamGL(videoWidth: Int, videoHeight: Int, fps: Int, resizeMode: ResizeMode) {
        AppLog.root.debug("onSetupStreamGL(): fps=%d, resizeMode=%s", fps, resizeMode)

        this.resizeMode = resizeMode
        this.fps = fps

        // Stretch mode uses the video size as is. Otherwise one video dimension is kept and the
        // other is shrunk to match the ratio: 1440x1080 (1.333) at 1.778 gives 1440x810, and
        // 1920x1080 at 1.333 gives 1440x1080.
        val aspectRatio = resizeMode.ratio
        val videoAspectRatio = videoWidth.toFloat() / videoHeight

        when {
            resizeMode.mode == MODE_STRETCH ->
                drawer.setStretch(videoWidth.toFloat(), videoHeight.toFloat())
            videoAspectRatio < aspectRatio ->
                drawer.setStretch(videoWidth.toFloat(), videoWidth / aspectRatio)
            else ->
                drawer.setStretch(aspectRatio * videoHeight, videoHeight.toFloat())
        }
    }

    open fun onDestroyGL() {
        AppLog.root.debug("onDestroyGL()")
        // Release renderer.
        this.currentProgram?.release()
    }

    fun transformTo(x: Float, y: Float) {
        AppLog.root.debug("transformTo() $x,$y")
        // Stops both running animations before the target and bounds are replaced.
        transformer.animatorX.cancel()
        transformer.animatorY.cancel()
        transformer.target.x = x
        transformer.target.y = y
        // Lift the bounds so any target position can be reached
        transformer.positionX.apply {
            minValue = -Float.MAX_VALUE
            maxValue = Float.MAX_VALUE
            animateTo(x)
        }
        transformer.positionX.animateTo(x)
        transformer.positionY.apply {
            minValue = -Float.MAX_VALUE
            maxValue = Float.MAX_VALUE
            animateTo(y)
        }
        transformer.positionY.animateTo(y)
    }

    /**
     * Only posts the message; the work happens wherever handler dispatches SetCompiler.
     */
    fun setMaterialComposer(composer: MaterialComposer) {
        handler.obtainMessage(SetCompiler, composer).sendToTarget()
    }

    fun sendEffect(effect: ColorLut?) {
        handler.obtainMessage(SetEffect, effect).sendToTarget()
    }

    /**
     * removeMessages drops any frame time still in the queue, so only the newest waits. Interval
     * travels as arg1, blend as arg2 and timeUs, boxed, as obj.
     */
    open fun setFrameTime(timeUs: Long, interval: Int, blend: Int) {
        handler.removeMessages(SetFrameTime) // Remove quickly
        handler.obtainMessage(SetFrameTime, interval, blend, timeUs)
            .sendToTarget()
    }

    /**
     * Clears pending commands first. An InterruptedException during join is swallowed, so this can
     * return before the thread has ended.
     */
    fun release() {
        AppLog.root.debug("release")
        commandQueue.clear()
        // Stop the render thread's looper
        this.renderThread.quit()
        // Wait until the render thread ends
        try {
            this.renderThread.join()
        } catch (e: InterruptedException) {
        }
    }

    /**
     * The GlThread name embeds the outer surface, and the third argument is -4 when highQuality is
     * set, else 0.
     */
    abstract inner class RenderThread(context: EGLContext?, highQuality: Boolean) :
        GlThread("GLThread: $surface", context, if (highQuality) -4 else 0) {
        /**
         * Must be set before releaseEgl runs, because releaseEgl reads it.
         */
        lateinit var windowSurface: EglWindowSurface

        override fun releaseEgl(eglCore: EglCore) {
            AppLog.tag(name).debug("Release GL resources!")
            // Runs before eglCore.release, so program cleanup happens before the core is released.
            onDestroyGL()
            eglCore.release()
            val current = windowSurface
            EGL14.eglDestroySurface(current.eglCore.display, current.eglSurface)
            current.eglSurface = EGL14.EGL_NO_SURFACE
            // The Surface itself is released only when releaseSurface is set; the reference is
            // cleared either way.
            current.surface?.let {
                if (current.releaseSurface) {
                    it.release()
                }
                current.surface = null
            }
        }

        abstract fun createWindowSurface(eglCore: EglCore): EglWindowSurface
        abstract fun isSurfaceValid(): Boolean
    }

    inner class TextureRenderThread(
        private val surfaceTexture: SurfaceTexture,
        context: EGLContext?,
        highQuality: Boolean,
    ) : RenderThread(context, highQuality) {
        override fun createWindowSurface(eglCore: EglCore) =
            EglWindowSurface(eglCore, surfaceTexture)

        /**
         * Always reports valid, whereas SurfaceRenderThread asks Surface.isValid.
         */
        override fun isSurfaceValid() = true
    }

    inner class SurfaceRenderThread(
        val surface: Surface,
        context: EGLContext?,
        highQuality: Boolean,
    ) : RenderThread(context, highQuality) {
        /**
         * With releaseSurface = false, releaseEgl leaves the caller's Surface unreleased.
         */
        override fun createWindowSurface(eglCore: EglCore) =
            EglWindowSurface(eglCore, surface, releaseSurface = false)

        override fun isSurfaceValid() = surface.isValid
    }

    /**
     * Clears to the clear colour, then draws the sprite with the projection only when a program is
     * set.
     */
    open fun drawFrame(frame: Int) {
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)
        currentProgram?.let {
            drawer.draw(projectionMatrix, it)
        }
    }

    /**
     * mode is MODE_STRETCH or MODE_RATIONAL; ratio is width over height, and sizing ignores it in
     * stretch mode.
     */
    class ResizeMode(val mode: Int, val ratio: Float) {
        override fun toString(): String =
            MoreObjects.toStringHelper(this)
                .addValue(if (mode == MODE_STRETCH) "STRETCH" else "RATIONAL")
                .addValue(ratio)
                .toString()
    }

    companion object {
        /**
         * Message what codes posted to handler.
         */
        private const val SetCompiler = 1
        private const val SetupStreamMsg = 3
        private const val SetFrameTime = 5
        private const val SetEffect = 6

        private const val MODE_RATIONAL = 1
        private const val MODE_STRETCH = 2
    }
}
