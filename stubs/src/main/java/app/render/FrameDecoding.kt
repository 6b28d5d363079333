/*
 * Part of the GL surface stand-in (see GlSurfaceBase.kt): the GL objects VideoStreamRenderer's
 * decoders upload frames into (converters for packed and planar YUV, the I420 pipeline) and the
 * per-surface frame renderers that draw the decoded texture (ShaderRenderer, CompatRenderer),
 * made by the decoders' factories. Each makes the plain GL calls its name says; under Robolectric
 * they do nothing.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import app.asset.Framebuffer
import app.asset.GlTexture
import app.lut.ColorLut
import com.android.grafika.gles.Drawable2d
import pl.seltavan.jni.FrameBuffer

/** Makes the frame renderer of one surface, on that surface's render thread. */
fun interface FrameRendererFactory {
    fun create(context: Context): IFrameRenderer?
}

interface IFrameRenderer {
    fun draw(transform: SurfaceTransform, lut: ColorLut?)

    fun release()
}

/** Draws the decoder's output texture: kind 1 the single texture, 0 the converted one. */
open class TextureFrameRenderer(val decoder: VideoStreamRenderer.StreamDecoder, val kind: Int) : FrameRendererFactory {
    override fun create(context: Context): IFrameRenderer? {
        val texture = when (decoder) {
            is VideoStreamRenderer.FrameRenderer -> decoder.texture
            is VideoStreamRenderer.I420FrameRenderer -> decoder.pipeline.outputTexture
            is VideoStreamRenderer.Yuy2FrameRenderer -> decoder.converter.texture
            is VideoStreamRenderer.UyvyFrameRenderer -> decoder.converter.texture
            is VideoStreamRenderer.Nv12FrameRenderer -> decoder.converter.texture
            is VideoStreamRenderer.Nv21FrameRenderer -> decoder.converter.texture
            else -> return null
        }
        // createRenderer gives this reference back when it is done with it.
        texture.addRef()
        return decoder.createRenderer(context, texture)
    }
}

/** Packed YUV (YUY2, kind 1) and NV21 (kind 0) output. */
class ScopeRenderer(decoder: VideoStreamRenderer.StreamDecoder, kind: Int) : TextureFrameRenderer(decoder, kind)

/** UYVY (kind 1) and NV12 (kind 0) output. */
class ScopeRenderer2(decoder: VideoStreamRenderer.StreamDecoder, kind: Int) : TextureFrameRenderer(decoder, kind)

open class ShaderRenderer(val context: Context, texture: GlTexture) : IFrameRenderer {
    val texture = texture.also { it.addRef() }
    val quad = Drawable2d(Drawable2d.Prim.FULL_RECTANGLE)
    var program = 0

    open fun compile() {
        program = GLES20.glCreateProgram()
        GlErrors.checkGlError("glCreateProgram")
        GLES20.glLinkProgram(program)
        GlErrors.checkGlError("glLinkProgram")
    }

    override fun draw(transform: SurfaceTransform, lut: ColorLut?) {
        if (program == 0) compile()
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        texture.bind()
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, quad.vertexCount)
        GlErrors.checkGlError("glDrawArrays")
    }

    override fun release() {
        GLES20.glDeleteProgram(program)
        program = 0
        texture.close()
    }
}

/** The plain texture shader, for drivers that refuse the external-image one. */
class CompatRenderer(context: Context, texture: GlTexture) : ShaderRenderer(context, texture)

/** Packed 4:2:2 YUV (YUY2, or UYVY when uyvy) to RGB through a framebuffer. */
class PackedYuvConverter(context: Context, val width: Int, val height: Int, val matrix: Int, val uyvy: Boolean) {
    val input = GlTexture(GLES20.GL_TEXTURE_2D)
    val texture = GlTexture(GLES20.GL_TEXTURE_2D)
    val framebuffer = Framebuffer()

    fun bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.handle)
        GLES20.glViewport(0, 0, width, height)
    }

    fun convert(frame: FrameBuffer) {
        frame.uploadToTextures(input.handle)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        framebuffer.unbind()
    }

    fun release() {
        input.close()
        texture.close()
        framebuffer.close()
    }
}

/** Semi-planar YUV (NV12, NV21): the Y and the interleaved UV plane. */
class PlaneConverter(val width: Int, val height: Int) {
    val texture = GlTexture(GLES20.GL_TEXTURE_2D)
    val chroma = GlTexture(GLES20.GL_TEXTURE_2D)

    fun upload(frame: FrameBuffer) = frame.uploadToTextures(texture.handle, chroma.handle)

    fun release() {
        texture.close()
        chroma.close()
    }
}

/** I420: three planes drawn through a program into outputTexture. */
class YuvPipeline(context: Context, val width: Int, val height: Int, val matrix: Int) {
    class Program {
        val handle = GLES20.glCreateProgram()

        fun use() = GLES20.glUseProgram(handle)

        fun release() = GLES20.glDeleteProgram(handle)
    }

    val program = Program()
    val yTexture = GlTexture(GLES20.GL_TEXTURE_2D)
    val uTexture = GlTexture(GLES20.GL_TEXTURE_2D)
    val vTexture = GlTexture(GLES20.GL_TEXTURE_2D)
    val outputTexture = GlTexture(GLES20.GL_TEXTURE_2D)
    val framebuffer = Framebuffer()
    val vertices = Drawable2d(Drawable2d.Prim.FULL_RECTANGLE)
}
