/*
 * Base for converters that render into their own RGBA8 texture through a framebuffer. Subclasses
 * create a program, call bindAttributes while that program is current, and then draw the shared
 * quad from vertexBuffer into framebuffer. Properties are initialised in declaration order, so the
 * texture exists before the framebuffer attaches it, and the viewport is set last.
 */
package app.render

import android.opengl.GLES20
import android.opengl.GLES30
import androidx.fragment.app.m_2
import app.asset.Framebuffer
import app.asset.GlTexture
import app.asset.ShaderProgram
import app.asset.VertexFormat
import app.asset.VertexFormat.VertexFormatBuilder
import color.ColorMatrices
import gl.GlErrors
import gl.QuadBuffers

abstract class FrameRenderer(
    width: Int,
    height: Int
) {
    /**
     * Immutable storage with one mip level, width × height; it is the render target of the
     * framebuffer below.
     */
    val texture = GlTexture(GLES20.GL_TEXTURE_2D).apply {
        GLES30.glTexStorage2D(target, 1, GLES30.GL_RGBA8, width, height)
        GlErrors.check("glTexStorage2D")
    }
    val framebuffer = Framebuffer().apply {
        // The framebuffer is bound only to attach the texture, then unbound so later drawing does
        // not land in it by accident.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, handle)
        GlErrors.check("glBindFramebuffer")
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.handle, 0)
        GlErrors.check("glFramebufferTexture2D")
        unbind()
    }
    val vertexBuffer = QuadBuffers(3)
    /**
     * Layout entry 0 is position and entry 1 is texture coordinate, and bindAttributes reads them
     * by those indexes.
     */
    val layout = VertexFormat(VertexFormatBuilder().apply {
        add(PositionLayoutConfig)
        add(TexCoordLayoutConfig)
    }.layouts)

    init {
        // Matches the viewport to the target texture; this is global GL state, so later viewport
        // changes override it.
        GLES20.glViewport(0, 0, width, height)
    }

    /**
     * The program must already be current, because glUniformMatrix4fv writes to the current
     * program. The position and texture-coordinate attributes are pointed at vertexBuffer using
     * the sizes and strides from layout. colormatrix is set from ColorMatrices.of(colorFormat).
     */
    fun bindAttributes(program: ShaderProgram, colorFormat: Int) {
        program.run {
            GLES20.glEnableVertexAttribArray(getAttributeLocation("aPosition"))
            GlErrors.check("glEnableVertexAttribArray")
            layout.layouts[0].run {
                val attr = attributes[0]
                GLES20.glVertexAttribPointer(getAttributeLocation("aPosition"), attr.count, m_2.b(attr.type), attr.normalized, stride, vertexBuffer.positions)
            }
            GlErrors.check("glVertexAttribPointer")
            GLES20.glEnableVertexAttribArray(getAttributeLocation("aTextureCoord"))
            GlErrors.check("glEnableVertexAttribArray")
            layout.layouts[1].run {
                val attr = attributes[0]
                GLES20.glVertexAttribPointer(getAttributeLocation("aTextureCoord"), attr.count, m_2.b(attr.type), attr.normalized, stride, vertexBuffer.texCoords)
            }
            GlErrors.check("glVertexAttribPointer")
            val location = getUniformLocation("colormatrix")
            GLES20.glUniformMatrix4fv(location, 1, false, ColorMatrices.of(colorFormat), 0)
            GlErrors.check("glUniformMatrix4fv")
        }
    }
}
