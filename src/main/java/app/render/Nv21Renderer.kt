/*
 * Converts an NV21 frame (a luma texture plus an interleaved chroma texture) to colour through
 * nv21.frag. It takes a reference on both textures at construction and hands them back in release.
 * useProgram runs the LUT setup, binds the frame textures and sets the sampler units and the
 * colour matrix.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import app.asset.ShaderProgram.ProgramBuilder
import color.ColorMatrices
import gl.GlErrors
import util.ProgramLoader

class Nv21Renderer(
    context: Context,
    private val yuvImage: FrameTextures,
    mode: Int
) : LutShaderProgram(ProgramLoader.create(context, Nv21ProgramConfig)) {

    object Nv21ProgramConfig : (ProgramBuilder) -> Unit {
        override fun invoke(builder: ProgramBuilder) {
            builder.addTexturedVertex()
            builder.addFile(35632, "shaders/nv21.frag")
        }
    }

    /**
     * The colour matrix is computed once from mode and sent again on every useProgram.
     */
    private val colorMatrix = ColorMatrices.of(mode)

    init {
        // These references are taken at construction and returned through releaseTextures in
        // release.
        yuvImage.lumaTexture.addRef()
        yuvImage.chromaTexture.addRef()
    }

    override fun useProgram() {
        super.useProgram()
        // The samplers below expect luma on unit 0 and chroma on unit 1, so bindTextures must
        // leave the textures on those units.
        yuvImage.bindTextures()
        GLES20.glUniform1i(program.getUniformLocation("sTextureY"), 0)
        GlErrors.check("glUniform1i")
        GLES20.glUniform1i(program.getUniformLocation("sTextureUV"), 1)
        GlErrors.check("glUniform1i")
        GLES20.glUniformMatrix4fv(program.getUniformLocation("colormatrix"), 1, false, colorMatrix, 0)
        GlErrors.check("glUniformMatrix4fv")
    }

    override fun release() {
        super.release()
        yuvImage.releaseTextures()
    }
}
