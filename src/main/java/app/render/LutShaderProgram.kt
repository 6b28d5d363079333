/*
 * Shader program that can optionally sample a lookup texture. The texture is bound to unit 2 only
 * when the built source defines USE_LUT, and a texture matrix is always sent.
 */
package app.render

import android.opengl.GLES20
import app.asset.GlTexture
import app.asset.ShaderProgram.ProgramBuilder
import gl.GlErrors

open class LutShaderProgram(builder: ProgramBuilder) : ShaderProgram(builder) {
    var lutTexture: GlTexture? = null
    /**
     * This is the IDENTITY_MATRIX array from GlErrors itself, so writing into texMatrix also
     * writes into that array.
     */
    val texMatrix = GlErrors.IDENTITY_MATRIX

    override fun useProgram() {
        super.useProgram()
        if (source.defines.contains("USE_LUT")) {
            // The LUT uses unit 2 so it does not collide with the units 0 and 1 used by the YUV
            // subclasses. Unit 0 is made active again afterwards, so later binds go to the default
            // unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
            lutTexture?.bind()
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glUniform1i(program.getUniformLocation("sLut"), 2)
            GlErrors.check("glUniform1i")
        }
        GLES20.glUniformMatrix4fv(program.getUniformLocation("uTexMatrix"), 1, false, texMatrix, 0)
        GlErrors.check("uTexMatrix")
    }

    /**
     * The cached programs are closed first, then the LUT texture is released if one was set.
     */
    override fun release() {
        super.release()
        lutTexture?.release()
    }
}
