/*
 * When the registry's names contain USE_LUT, binds lutTexture on texture unit 2 and points sampler
 * sLut at unit 2. It then always uploads texMatrix to uTexMatrix.
 */
package app.render

import android.opengl.GLES20
import android.opengl.GLES30
import gles.GlUtil
import gltexture.GlTexture
import gltexture.ShaderProgram

open class LutMaterial(compiler: ShaderProgram.ProgramBuilder) : MaterialRenderer(compiler) {
    val texMatrix = GlUtil.IDENTITY_MATRIX
    var lutTexture: GlTexture? = null

    override fun use() {
        super.use()
        if (sources.names.contains("USE_LUT")) {
            // Unit 0 is made active again afterwards so later binds target it. A null lutTexture
            // leaves unit 2 unbound, but sLut is still set to 2.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0 + 2)
            lutTexture?.bind()

            GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
            GLES30.glUniform1i(program.uniformLocation("sLut"), 2).also {
                GlUtil.checkGlError("glUniform1i")
            }
        }
        GLES20.glUniformMatrix4fv(program.uniformLocation("uTexMatrix"),
                                  1,
                                  false,
                                  texMatrix,
                                  0)
        GlUtil.checkGlError("uTexMatrix")

    }

    override fun release() {
        super.release()
        lutTexture?.release()
    }
}
