/*
 * Renders a waveform scope onto a surface. A compute pass fills a texture sized to the surface
 * width, the base renderer draws it through dataMaterial, and a sprite overlays a grid bitmap with
 * lines for 100, 50 and 0. GL setup creates the grid material and loads the scope mode; surface
 * changes resize the data texture and redraw the grid; destroy releases both materials and the
 * waveform renderer. Frames draw nothing until renderBase has succeeded.
 */
package app.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.opengl.EGLContext
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLES31
import android.opengl.GLUtils
import android.os.Bundle
import app.asset.GlTexture
import app.gl.Bits
import app.gl.GlErrors
import app.gl.QuadBuffers
import app.gl.SurfaceConfig
import app.log.Logger2

class WaveformSurface(
    context: Context,
    surface: Any,
    bundle: Bundle?,
    eglContext: EGLContext?,
    onError: ((Throwable) -> Unit)?
) : SurfaceRenderer(context, surface, bundle, eglContext, onError) {
    lateinit var wireframeMaterial: WaveformMaterial
    var dataMaterial: WaveformMaterial? = null

    /**
     * Set only after renderBase succeeds; while it is false, drawFrame returns before any GL work.
     */
    var ready2 = false
    val waveformLazy = lazy { WaveformRenderer(context) }
    val spriteRenderer: SpriteTransform = SpriteTransform(
        QuadBuffers(2)
    )
    val waveform: WaveformRenderer by waveformLazy

    init {
        ready = true
    }

    override fun onDestroyGL2() {
        super.onDestroyGL2()
        wireframeMaterial.release()
        dataMaterial?.release()
        waveform.release()
    }

    override fun drawFrame(material: ShaderProgram?, index: Int) {
        if (!ready2)
            return

        waveform.prepare()
        (material as? WaveformMaterial)?.also {
            GLES31.glBindImageTexture(
                0,
                it.texture.handle,
                0,
                false,
                0,
                GLES30.GL_READ_ONLY,
                GLES30.GL_RGBA8
            )
            GlErrors.check("glBindImageTexture 0")
        }
        // One work group per 128 columns
        GLES31.glDispatchCompute((waveform.imageBinding + 128 - 1) / 128, 1, 1)
        GlErrors.check("glDispatchCompute")
        // The barrier makes the compute writes visible to the texture fetches in the draws that
        // follow.
        GLES31.glMemoryBarrier(GLES31.GL_TEXTURE_FETCH_BARRIER_BIT)
        super.drawFrame(dataMaterial, index)
        spriteRenderer.draw(projectionMatrix, wireframeMaterial)
    }

    override fun onSetupGL2(config: SurfaceConfig) {
        super.onSetupGL2(config)
        // The material adds its own reference, so releasing the local one leaves the texture owned
        // by the material.
        val texture = GlTexture(GLES20.GL_TEXTURE_2D)
        wireframeMaterial = WaveformMaterial(context, texture)
        texture.release()
        waveform.setScopeMode(options.getSerializable("WAVEFORM_TYPE") as WaveformRenderer.ScopeMode)
        try {
            waveform.renderBase()
            ready2 = true
        } catch (ex: Exception) {
            Logger2.logger.error( ex)
        }
    }

    override fun setupStream(width: Int, height: Int, orientation: Int, resizeMode: SurfaceRenderer.ResizeMode) {
        super.setupStream(width, height, orientation, resizeMode)
        // Subtracts 5% of the height twice, matching the spacing the grid leaves at top and
        // bottom: height 1000 gives a scale of 1000 x 900.
        drawer.setScale(width.toFloat(), height - 0.05f * height * 2.0f)
    }

    override fun onSurfaceChanged(width:Int, height:Int) {
        super.onSurfaceChanged(width, height)
        val w = width

        val h = height.toFloat()
        // Storage made by glTexStorage2D is immutable, so the texture is reallocated only when the
        // width changes; its height is always 256 rows.
        if (waveform.imageBinding != w) {
            var texture = waveform.texture
            texture.release()
            texture = GlTexture(GLES30.GL_TEXTURE_2D)
            waveform.texture = texture
            GLES30.glTexStorage2D(texture.target, 1, GLES30.GL_RGBA8, w, 256)
            GlErrors.check("glTexStorage2D width=$w")
        }
        waveform.imageBinding = w

        // dataMaterial is rebuilt on every change so it refers to the current waveform texture,
        // and the old one is released first.
        dataMaterial?.release()
        dataMaterial = WaveformMaterial(context, waveform.texture)
        
        val gridTexture = wireframeMaterial.texture
        val lineSpacing = 0.05f
        val bmp = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = 20f
        paint.strokeWidth = 2f
        paint.color = Color.LTGRAY

        // With height 1000 the spacing is 50, which puts lines at y 50, 500 and 950, each starting
        // after the label width plus the spacing.
        val spacing = h * lineSpacing
        val labelOffset = paint.measureText("100") + spacing
        canvas.drawLine(labelOffset, spacing, w.toFloat(), spacing, paint)
        canvas.drawText("100", 0f, spacing - Bits.baselineOffset(paint), paint)

        val centerY = h / 2f
        canvas.drawLine(labelOffset, centerY, w.toFloat(), centerY, paint)
        canvas.drawText("50", 0f, centerY - Bits.baselineOffset(paint), paint)

        val bottomY = h - spacing
        canvas.drawLine(labelOffset, bottomY, w.toFloat(), bottomY, paint)
        canvas.drawText("0", 0f, bottomY - Bits.baselineOffset(paint), paint)

        gridTexture.bind()
        GLUtils.texImage2D(
            GLES20.GL_TEXTURE_2D,
            0,
            GLES20.GL_RGBA,
            bmp,
            0
        )
        GlErrors.check("GLUtils.texImage2D")
        bmp.recycle()

        // Mipmapped minification for the grid texture
        GLES20.glTexParameteri(gridTexture.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST_MIPMAP_LINEAR)
        // Mipmaps are generated after the upload because the minification filter now samples them.
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        spriteRenderer.setScale(width.toFloat(), height.toFloat())
        spriteRenderer.setTranslation(w / 2f, centerY)
    }
}
