/*
 * Runs integer-coded render commands on the looper of the renderer's handler: 1 replaces the
 * shader program, 2 and 5 draw and swap, 3 and 4 rescale the stream, 6 installs or removes a
 * colour LUT and 7 clears the surface to transparent. Every message is dropped while the thread's
 * surface is invalid or the thread is not ready, so commands sent too early are lost, not
 * deferred. The state it changes, such as program, fps, resizeMode and frameTimeNanos, lives on
 * SurfaceRenderer and is read back by its drawFrame and setupStream.
 */
package app.render

import android.opengl.EGL14
import android.opengl.EGLExt
import android.opengl.GLES20
import android.opengl.GLES30
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import com.google.firebase.crashlytics.FirebaseCrashlytics
import egl.GlErrors
import app.asset.GlTexture
import hb.a_2
import app.lut.ColorLut
import java.nio.FloatBuffer

class RenderHandler(val renderer: SurfaceRenderer) : Handler.Callback {

    override fun handleMessage(message: Message): Boolean {
        // Returning true marks the message handled, so a dropped command is never retried.
        if (!renderer.thread.isSurfaceValid()) return true
        // Despite its name, ready is true when the thread is not ready.
        val ready = !renderer.thread.ready
        if (ready) {
            // We're not ready to do anything yet.
            return true
        }
        val surface = renderer.thread.windowSurface

        when (message.what) {
            // Set material composer
            1 -> {
                // The old program is released before the new one is built; if create throws, the
                // error is logged and program stays null, so later frames are only cleared.
                renderer.program?.release()
                renderer.program = try {
                    (message.obj as MaterialComposer).create(renderer.context)
                } catch (err: Exception) {
                    a_2.a.k(err)
                    FirebaseCrashlytics.getInstance().recordException(err)
                    null
                }
                // Restarts the constant-frame-rate clock from now, so the next message 5 presents
                // its frame at the moment the program changed.
                renderer.frameTimeNanos = System.nanoTime()
            }
            // Draw a frame
            2 -> {
                // arg2 carries the buffer id handed to drawFrame.
                renderer.drawFrame(renderer.program, message.arg2)
                if (!surface.swapBuffers()) GlErrors.reportSwapError("swap buffers")
            }
            // Set up the stream for the current surface size
            3 -> {
                val width = surface.width
                val values = IntArray(1)
                // Width comes from the SurfaceConfig, while height is queried from EGL for the
                // same surface.
                EGL14.eglQuerySurface(surface.host.display, surface.eglSurface, EGL14.EGL_HEIGHT, values, 0)
                // arg1 is stored as renderer.fps, which message 5 reads as the frame step in 100
                // ns units; obj must be a ResizeMode or the cast throws.
                renderer.setupStream(
                    width, values[0],
                    message.arg1, message.obj as SurfaceRenderer.ResizeMode,
                )
            }
            // Surface changed
            4 -> {
                // Projection and viewport are updated first, then the stream is rescaled to the
                // new size with the last fps and resize mode.
                renderer.onSurfaceChanged(message.arg1, message.arg2)
                renderer.setupStream(message.arg1, message.arg2, renderer.fps, renderer.resizeMode)
            }
            // Post a frame
            5 -> {
                // obj is a boxed Long; the latency below is t1 minus it, so it is only meaningful
                // if the timestamp uses the elapsedRealtime millisecond clock.
                val presentationTime = message.obj as Long
                val frameInterval = message.arg1
                val videoId = message.arg2
                val t1 = SystemClock.elapsedRealtime()
                // t2 fixes the catch-up target before drawing, so time spent in the loop does not
                // extend it.
                val t2 = System.nanoTime()
                // Without CFR the body runs once. With CFR each pass presents the same frame at
                // frameTimeNanos and advances it one step until it passes t2. Example: starting
                // 100 ms behind with a step of 33333300 ns, the passes end at t2-66666700,
                // t2-33333400, t2-100 and t2+33333200, so four swaps.
                do {
                    val p = renderer.program
                    renderer.drawFrame(p, videoId)
                    if (renderer.constantFrameRate) {
                        val presentationNanos = renderer.frameTimeNanos
                        EGLExt.eglPresentationTimeANDROID(surface.host.display, surface.eglSurface, presentationNanos)
                        // The step is fps * 100 ns. For example, 333333 gives 33333300 ns.
                        renderer.frameTimeNanos += renderer.fps * 100L
                    }
                    // A failed swap ends the loop so a broken surface does not spin; onFrameDrawn
                    // is still called.
                    if (!surface.swapBuffers()) {
                        GlErrors.reportSwapError("swap buffers")
                        break
                    }
                } while (renderer.constantFrameRate && renderer.frameTimeNanos < t2)
                // Reports total latency and draw time in milliseconds, passing frameInterval as
                // the last argument.
                renderer.onFrameDrawn(t1 - presentationTime, SystemClock.elapsedRealtime() - t1, frameInterval)
            }
            // Set or remove the LUT
            6 -> {
                // Ignored unless the current program is a LutShaderProgram; a null lut only
                // removes the defines, leaving lutTexture and the fragment file as they were.
                val lut = message.obj as ColorLut?
                val program = renderer.program
                if (program is LutShaderProgram) {
                    if (lut == null) {
                        program.source.defines.remove("USE_LUT")
                        program.source.defines.remove("USE_LUT_1D")
                        program.source.defines.remove("USE_LUT_3D")
                        return true
                    }
                    // A 3D table wins when both are present, and the early return skips the 1D
                    // branch. The table must hold size cubed RGB triples; for example, size 33
                    // needs 107811 floats.
                    lut.lut3D?.let { l ->
                        program.lutTexture?.delete()
                        // The previous LUT texture is deleted first, so the program holds only the
                        // new one.
                        val texture = GlTexture(GLES30.GL_TEXTURE_3D)
                        val size = l.size
                        GLES30.glTexImage3D(
                            texture.target, 0, GLES30.GL_RGB16F, size, size,
                            size, 0, GLES20.GL_RGB, GLES20.GL_FLOAT,
                            FloatBuffer.wrap(l.table),
                        )
                        GlErrors.checkError("glTexImage2D")
                        program.lutTexture = texture
                        program.source.replaceFragment("shaders/lut3d.frag")
                        program.source.defines.add("USE_LUT")
                        program.source.defines.add("USE_LUT_3D")
                        program.source.defines.remove("USE_LUT_1D")
                        return true
                    }
                    // Used only when there is no 3D table; the table is uploaded as a size-by-1 2D
                    // texture of RGB triples.
                    lut.lut1D?.let { l ->
                        program.lutTexture?.delete()
                        val texture = GlTexture(GLES20.GL_TEXTURE_2D)
                        GLES20.glTexImage2D(
                            texture.target, 0, GLES30.GL_RGB16F, l.size,
                            1, 0, GLES20.GL_RGB, GLES20.GL_FLOAT,
                            FloatBuffer.wrap(l.table),
                        )
                        GlErrors.checkError("glTexImage2D")
                        program.lutTexture = texture
                        // The fragment file and defines change together; USE_LUT_3D is removed so
                        // a previous 3D LUT does not stay enabled.
                        program.source.replaceFragment("shaders/lut1d.frag")
                        program.source.defines.add("USE_LUT")
                        program.source.defines.add("USE_LUT_1D")
                        program.source.defines.remove("USE_LUT_3D")
                    }
                }
            }
            // Clear the surface
            7 -> {
                // Let's clear!
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                // Clears with transparent black, then restores the opaque black that drawFrame's
                // glClear relies on.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                GLES20.glClearColor(0f, 0f, 0f, 1f)
                if (!surface.swapBuffers()) GlErrors.reportSwapError("swap buffers")
            }
        }
        // Unknown codes fall through here and are also reported as handled.
        return true
    }
}
