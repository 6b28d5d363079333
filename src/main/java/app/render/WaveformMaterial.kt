/*
 * Wraps a shader program built from the VertPosTex vertex stage and the default.frag fragment
 * stage around one texture. It holds a reference to that texture from construction until release.
 * Using the program also binds the texture on unit 0.
 */
package app.render

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES20
import app.asset.GlTexture
import app.asset.Shader
import app.program.glProgramBuilder

class WaveformMaterial(context: Context, val texture:GlTexture) : LutShaderProgram(glProgramBuilder(context) {
    VertPosTex()
    val fragment = Shader.Builder(GLES20.GL_FRAGMENT_SHADER, assets)
    fragment.paths.add("shaders/default.frag")
    shaders[GLES20.GL_FRAGMENT_SHADER] = fragment
})  {
    init {
        texture.addRef()
        if (texture.target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
            ShaderMacros.define("USE_EXTERNAL_TEXTURE")
    }
    override fun useProgram() {
        super.useProgram()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        texture.bind()
    }

    override fun release() {
        super.release()
        texture.release()
    }
}
