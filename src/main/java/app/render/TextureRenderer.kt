/*
 * Draws a single GlTexture through a vertex transform and a fragment transform that depends on
 * that texture. It takes a reference on the texture at construction and releases it after the
 * programs are closed. Each useProgram binds the texture to unit 0.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import app.asset.GlTexture
import app.asset.ShaderProgram.ProgramBuilder
import gl.GlErrors
import util.ProgramLoader

class TextureRenderer(
    context: Context,
    private val texture: GlTexture
) : ShaderProgram(ProgramLoader.create(context, TextureProgramConfig(texture))) {

    /**
     * This is the IDENTITY_MATRIX array from GlErrors itself, so writing into texMatrix also
     * writes into that array.
     */
    val texMatrix = GlErrors.IDENTITY_MATRIX

    class TextureProgramConfig(private val texture: GlTexture) : (ProgramBuilder) -> Unit {
        override fun invoke(builder: ProgramBuilder) {
            builder.addVertexTransform(TextureVertexConfig)
            builder.addFragmentTransform(TextureFragmentConfig(texture))
        }
    }

    init {
        // This reference is taken at construction and returned in release.
        texture.addRef()
    }

    override fun useProgram() {
        super.useProgram()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        texture.bind()
        // The matrix is skipped when the built program has no uTexMatrix uniform.
        program.uniforms["uTexMatrix"]?.let { location ->
            GLES20.glUniformMatrix4fv(location, 1, false, texMatrix, 0)
            GlErrors.check("uTexMatrix")
        }
    }

    override fun release() {
        super.release()
        texture.release()
    }
}
