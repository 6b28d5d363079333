/*
 * Draws camera frames through the base surface renderer, then adds an optional line overlay and,
 * when the debug-frames setting is on, a scrolling debug graph on top. GL resources for the graph
 * are created in onSetupGL2, sized in setupStream and onSurfaceChanged, fed samples in
 * onFrameDrawn, drawn in drawFrame and released in onDestroyGL2. debugRenderer and frameSource are
 * nullable, so each step skips them when setup was not run, the setting is off or the program
 * failed to build.
 */
package app.render

import android.content.Context
import android.opengl.EGLContext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Bundle
import androidx.fragment.app.m_2
import app.camera.settings.AppSettings
import gl.GlErrors
import gl.QuadBuffers
import gl.SurfaceConfig
import logging.Logger2
import util.ProgramLoader

class CameraRenderer(
    context: Context,
    surface: Any,
    bundle: Bundle,
    eGLContext: EGLContext,
    onError: (Throwable) -> Unit
) : SurfaceRenderer(context, surface, bundle, eGLContext, onError) {

    /**
     * Read once at construction, so a later change to the setting takes effect only when a new
     * renderer is created.
     */
    private val debugEnabled = AppSettings(context).isDebugFramesEnabled()

    /**
     * Placement of the debug graph quad: it is scaled to the stream size in setupStream and moved
     * to the surface centre in onSurfaceChanged.
     */
    private val overlay = SpriteTransform(QuadBuffers(2))

    private val quadRenderer = QuadRenderer(context, GlErrors.floatBuffer(QuadRenderer.QUAD_VERTICES), Matrices.baseMatrix())

    init {
        // The same listener is registered on each of the render options
        val listener = RendererListener(this, 0)
        options.first.addListener(listener)
        options.second.addListener(listener)
        options.third.addListener(listener)
        options.fourth.addListener(listener)
        options.fifth.addListener(listener)
        options.sixth.addListener(listener)
        options.seventh.addListener(listener)
    }

    /**
     * This class's GL objects are released before the base class runs its own teardown; the safe
     * calls cover debug objects that were never created.
     */
    override fun onDestroyGL2() {
        debugRenderer?.release()
        frameSource?.texture?.release()
        quadRenderer.renderProgram.release()
        super.onDestroyGL2()
    }

    /**
     * The base frame is drawn first, so the line overlay and the debug graph land on top of it.
     */
    override fun drawFrame(program: ShaderProgram, milliseconds: Int) {
        super.drawFrame(program, milliseconds)
        val projection = projectionMatrix
        if (quadRenderer.mode != QuadRenderer.Mode.None) {
            // Errors left by earlier GL work are reported here, so they are not blamed on the
            // overlay calls below.
            GlErrors.check("draw start")
            // MVP = projection × model, so the model transform is applied to the vertices first
            // and the projection last.
            Matrix.multiplyMM(quadRenderer.mvpMatrix, 0, projection, 0, quadRenderer.modelMatrix, 0)
            quadRenderer.renderProgram.useProgram()
            val lineProgram = quadRenderer.renderProgram.program
            // glUniform* writes to the program made current by the line above, so this call must
            // stay after useProgram.
            GLES20.glUniformMatrix4fv(lineProgram.getUniformLocation("uMVPMatrix"), 1, false, quadRenderer.mvpMatrix, 0)
            GlErrors.check("glUniformMatrix4fv")
            GLES20.glEnableVertexAttribArray(lineProgram.getAttributeLocation("aPosition"))
            GlErrors.check("glEnableVertexAttribArray")
            val posLayout = quadRenderer.layout.layouts[0]
            val attr = posLayout.attributes[0]
            GLES20.glVertexAttribPointer(lineProgram.getAttributeLocation("aPosition"), attr.count, m_2.b(attr.type), attr.normalized, posLayout.stride, quadRenderer.vertices)
            GlErrors.check("glVertexAttribPointer")
            // GL_LINES joins vertices in pairs: a vertexCount of 8 draws 4 separate segments.
            GLES20.glDrawArrays(GLES20.GL_LINES, 0, quadRenderer.vertexCount)
            GlErrors.check("glDrawArrays")
            // The attribute array is disabled and the program unbound so the debug overlay drawn
            // next does not inherit this state.
            GLES20.glDisableVertexAttribArray(lineProgram.getAttributeLocation("aPosition"))
            GLES20.glUseProgram(0)
            GlErrors.check("draw end")
        }
        if (debugEnabled) {
            debugRenderer?.let { renderer ->
                overlay.draw(projectionMatrix, renderer)
            }
        }
    }

    private var frameSource: SampleRow? = null
    private var debugRenderer: DebugRenderer? = null

    override fun setupStream(width: Int, height: Int, frameRate: Int, resizeMode: SurfaceRenderer.ResizeMode) {
        super.setupStream(width, height, frameRate, resizeMode)
        // Integer division happens before the float conversion: a frameRate of 29970 gives 2 and
        // then 2.0.
        debugRenderer?.frameInterval = (frameRate / 10000).toFloat()

        overlay.setScale(width.toFloat(), height.toFloat())
    }

    override fun onSetupGL2(config: SurfaceConfig) {
        super.onSetupGL2(config)
        if (debugEnabled) {
            // The sample row is sized from a tenth of the surface width: 1080 gives 108.
            frameSource = SampleRow(config.width / 10)
            val renderer = DebugRenderer(context, frameSource!!)
            debugRenderer = renderer
            try {
                // Calling useProgram here builds the program at setup time, so a shader failure
                // shows up now instead of on the first frame.
                renderer.useProgram()
            } catch (e: Exception) {
                Logger2.instance.reportError(e)
                // On failure the renderer is released and dropped, so drawFrame and onFrameDrawn
                // skip it from then on.
                debugRenderer?.release()
                debugRenderer = null
            }
        }
    }

    override fun onSurfaceChanged(width: Int, height: Int) {
        super.onSurfaceChanged(width, height)
        overlay.setTranslation(width / 2f, height / 2f)
    }

    override fun onFrameDrawn(sampleX: Long, sampleY: Long, count: Int) {
        frameSource?.let { source ->
            val frameInterval = debugRenderer?.let { ProgramLoader.toCount(it.frameInterval) } ?: 0
            // Writes count filler samples of (interval, 0), one for each frame covered by this
            // call.
            repeat(count) {
                source.writeSample(frameInterval, 0)
            }
        }
        if (debugEnabled) {
            // Adds one real sample last. Long.toInt keeps only the low 32 bits of each value.
            frameSource?.writeSample(sampleX.toInt(), sampleY.toInt())
        }
    }
}
