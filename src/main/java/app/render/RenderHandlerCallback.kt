/*
 * Handles messages on the render thread's Handler, turning each message code into a GL operation
 * on the renderer: composing a new program, drawing and swapping a frame, resizing, drawing a
 * frame with timing, or replacing the colour lookup table. Messages are dropped while the surface
 * is invalid or the thread is not running. Each code gives msg.obj, arg1 and arg2 a fixed meaning,
 * so senders must pack them to match.
 */
package app.render

import android.opengl.EGL14
import android.opengl.GLES30
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import com.google.firebase.crashlytics.FirebaseCrashlytics
import egl.checkEglError
import egl.checkGlError
import gltexture.GlTexture
import logging.AppLog
import lut.ColorLut
import java.nio.FloatBuffer

class RenderHandlerCallback(
    val renderer: GlRenderer
) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        when {
            // Returning true marks a skipped message as handled, so it is discarded rather than
            // passed on.
            !renderer.renderThread.isSurfaceValid() -> return true
            !renderer.renderThread.running -> return true
        }
        val executionContext = renderer.renderThread.getWindowSurface()

        when (msg.what) {

            // compose a new program
            1 -> {
                // The old program is released before composing; if compose throws, currentProgram
                // stays null until another code 1 message arrives.
                renderer.currentProgram?.release()
                renderer.currentProgram = try {
                    val composer = msg.obj as MaterialComposer
                    composer.compose(renderer.context)
                } catch (ex: Exception) {
                    AppLog.error(ex)
                    FirebaseCrashlytics.getInstance().recordException(ex)
                    null
                }
            }

            // draw a frame
            2 -> {
                // arg2 carries the frame number, the same as in code 5.
                renderer.drawFrame(msg.arg2)
                // A failed swap is only reported through checkEglError; the frame is not drawn
                // again.
                if (!EGL14.eglSwapBuffers(executionContext.eglCore.eglDisplay, executionContext.eglSurface)) {
                    checkEglError("swap buffers")
                }
            }

            // resize to the output surface
            3 -> {
                // Width comes from the window surface, while height is queried from EGL directly.
                val outputWidth = executionContext.getWidth()
                val heightValue = IntArray(1)
                EGL14.eglQuerySurface(
                    executionContext.eglCore.eglDisplay, executionContext.eglSurface,
                    EGL14.EGL_HEIGHT, heightValue, 0
                )
                val outputHeight = heightValue[0]
                // arg1 fills the argument slot that code 4 fills with renderer.fps.
                renderer.setupStream(outputWidth, outputHeight, msg.arg1, msg.obj as GlRenderer.ResizeMode)
            }

            // resize the stream
            4 -> {
                // The surface is resized first, then the stream is rebuilt at the same size with
                // the current fps and resize mode.
                renderer.resizeSurface(msg.arg1, msg.arg2)
                renderer.setupStream(msg.arg1, msg.arg2, renderer.fps, renderer.resizeMode)
            }

            // draw a frame and report its timing
            5 -> {
                // obj must be a boxed Long, or the cast throws.
                val timestamp = msg.obj as Long

                val bufferSize = msg.arg1
                val frameNumber = msg.arg2

                val valueStart = SystemClock.elapsedRealtime()
                renderer.drawFrame(frameNumber)
                if (!EGL14.eglSwapBuffers(executionContext.eglCore.eglDisplay, executionContext.eglSurface)) {
                    checkEglError("swap buffers")
                }
                val valueEnd = SystemClock.elapsedRealtime()

                // The timestamp is subtracted from SystemClock.elapsedRealtime, so it must come
                // from that clock; with timestamp 1000, start 1004 and end 1020, onFrame receives
                // 4, 16 and bufferSize.
                renderer.onFrame(valueStart - timestamp, valueEnd - valueStart, bufferSize)
            }

            // update the lookup table
            6 -> {
                // A null table turns the lookup off, and anything other than a ColorLut makes the
                // cast throw.
                val lut = msg.obj as ColorLut?
                renderer.currentProgram?.also { currentProgram ->
                    if (currentProgram is LutMaterial) {
                        // Only the shader macros change; the existing lutTexture is kept.
                        if (lut == null) {
                            currentProgram.sources.undefine("USE_LUT")
                            currentProgram.sources.undefine("USE_LUT_1D")
                            currentProgram.sources.undefine("USE_LUT_3D")

                        } else if (lut.lut3D != null) {
                            val lutTexture3D = lut.lut3D
                            currentProgram.lutTexture?.release()
                            currentProgram.lutTexture = GlTexture(GLES30.GL_TEXTURE_3D).apply {
                                // Uploads size×size×size RGB texels, so data must hold at least
                                // 3×size³ floats; size 33 needs 107811.
                                GLES30.glTexImage3D(
                                    target, 0, GLES30.GL_RGB16F, lutTexture3D.size, lutTexture3D.size, lutTexture3D.size,
                                    0, GLES30.GL_RGB, GLES30.GL_FLOAT, FloatBuffer.wrap(lutTexture3D.data as FloatArray)
                                )
                                checkGlError("glTexImage2D")
                            }

                            currentProgram.sources.addShader("lookup", "shaders/lut3d.frag")
                            currentProgram.sources.define("USE_LUT")
                            currentProgram.sources.define("USE_LUT_3D")
                            // The other dimension's macro is undefined so only one lookup path
                            // stays defined.
                            currentProgram.sources.undefine("USE_LUT_1D")

                        } else if (lut.lut1D != null) {
                            val lutTexture1D = lut.lut1D
                            currentProgram.lutTexture?.release()
                            currentProgram.lutTexture = GlTexture(GLES30.GL_TEXTURE_2D).apply {
                                // The 1D table is stored as a size×1 2D texture.
                                GLES30.glTexImage2D(
                                    target, 0, GLES30.GL_RGB16F, lutTexture1D.size, 1,
                                    0, GLES30.GL_RGB, GLES30.GL_FLOAT, FloatBuffer.wrap(lutTexture1D.data as FloatArray)
                                )
                                checkGlError("glTexImage2D")
                            }

                            currentProgram.sources.addShader("lookup", "shaders/lut1d.frag")
                            currentProgram.sources.define("USE_LUT")
                            currentProgram.sources.define("USE_LUT_1D")
                            currentProgram.sources.undefine("USE_LUT_3D")
                        }
                    }
                }
            }
        }
        // Every message code, including unknown ones, is reported as handled.
        return true
    }

}
