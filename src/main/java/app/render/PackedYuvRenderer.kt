/*
 * Converts packed 4:2:2 frames, in UYVY or YUY2 order, into the FrameRenderer target. Per frame,
 * beginDraw must run first to bind the framebuffer, program and packed texture. uploadFrame then
 * uploads the frame, draws the quad and unbinds the framebuffer. release frees the program and all
 * three GL objects.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES30
import app.asset.GlTexture
import app.asset.ShaderProgram.ProgramBuilder
import gl.GlErrors
import pl.seltavan.jni.FrameBuffer
import util.ProgramLoader

class PackedYuvRenderer(
    context: Context,
    width: Int,
    height: Int,
    colorFormat: Int,
    uyvy: Boolean
) : FrameRenderer(width, height) {

    // Two packed pixels share one RGBA texel, hence half the width
    val texture2 = GlTexture(GLES20.GL_TEXTURE_2D).apply {
        // Nearest filtering returns each texel unblended, so neighbouring pixel pairs are not
        // mixed when sampled.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        // A 1920×1080 frame needs 960×1080 texels.
        GLES30.glTexStorage2D(target, 1, GLES30.GL_RGBA8, width / 2, height)
        GlErrors.check("glTexStorage2D")
    }

    /**
     * The uyvy flag picks the fragment shader for the byte order; both options share the same
     * vertex transform.
     */
    class PackedProgramConfig(private val uyvy: Boolean) : (ProgramBuilder) -> Unit {
        override fun invoke(builder: ProgramBuilder) {
            builder.addVertexTransform(PackedYuvVertexConfig)
            if (uyvy) {
                builder.addFragmentFile("shaders/uyvy.frag")
            } else {
                builder.addFragmentFile("shaders/yuy2.frag")
            }
        }
    }

    val program = ProgramLoader.create(context, PackedProgramConfig(uyvy)).build().apply {
        use()
        bindAttributes(this, colorFormat)
        GLES20.glUseProgram(0)
    }

    /**
     * Releases the program first and the texture behind the framebuffer last.
     */
    fun release() {
        program.release()
        texture2.release()
        framebuffer.release()
        texture.release()
    }

    fun uploadFrame(frame: FrameBuffer) {
        // The upload goes to texture2, which beginDraw bound. The check is labelled as a texture
        // upload.
        frame.uploadToTextures(texture2.handle)
        GlErrors.check("glTexSubImage2D")

        // Draws into the framebuffer that beginDraw bound; without beginDraw, the draw would
        // target whatever framebuffer is current.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexBuffer.vertexCount)
        GlErrors.check("glDrawArrays")
        framebuffer.unbind()
    }

    fun beginDraw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.handle)
        GlErrors.check("glBindFramebuffer")
        program.use()
        texture2.bind()
    }
}
