/*
 * Renders three-plane Y/U/V frames into the FrameRenderer target. It allocates one full-size R8
 * luma texture and two half-size R8 chroma textures, then builds a program whose samplers are tied
 * once to texture units 0, 1 and 2. The program is left unbound after setup.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES30
import app.asset.GlTexture
import app.asset.ShaderProgram.ProgramBuilder
import gl.GlErrors
import util.ProgramLoader

class I420Renderer(
    context: Context,
    width: Int,
    height: Int,
    colorFormat: Int
) : FrameRenderer(width, height) {

    val yTexture = GlTexture(GLES20.GL_TEXTURE_2D).apply {
        GLES30.glTexStorage2D(target, 1, GLES30.GL_R8, width, height)
        GlErrors.check("glTexStorage2D")
    }
    val uTexture = GlTexture(GLES20.GL_TEXTURE_2D).apply {
        // Chroma planes are half the width and half the height, with truncation: 1920×1080 gives
        // 960×540, and 1921 wide gives 960.
        GLES30.glTexStorage2D(target, 1, GLES30.GL_R8, width / 2, height / 2)
        GlErrors.check("glTexStorage2D")
    }
    val vTexture = GlTexture(GLES20.GL_TEXTURE_2D).apply {
        GLES30.glTexStorage2D(target, 1, GLES30.GL_R8, width / 2, height / 2)
        GlErrors.check("glTexStorage2D")
    }

    object I420ProgramConfig : (ProgramBuilder) -> Unit {
        override fun invoke(builder: ProgramBuilder) {
            builder.addVertexTransform(I420VertexConfig)
            builder.addFragmentFile("shaders/I420.frag")
        }
    }

    val program = ProgramLoader.create(context, I420ProgramConfig).build().apply {
        // The program must be current both for bindAttributes and for the sampler uniforms below.
        use()
        bindAttributes(this, colorFormat)
        // Y, U and V planes are read from texture units 0, 1 and 2
        GLES20.glUniform1i(getUniformLocation("yTexture"), 0)
        GLES20.glUniform1i(getUniformLocation("uTexture"), 1)
        GLES20.glUniform1i(getUniformLocation("vTexture"), 2)
        // Sampler values stay stored in the program after it is unbound, so they need setting only
        // once.
        GLES20.glUseProgram(0)
    }
}
