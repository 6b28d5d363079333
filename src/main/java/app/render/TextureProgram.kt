/*
 * Draws one GlTexture. Its vertex shader is inline text that transforms coordinates by uTexMatrix,
 * and its fragment text comes from FragmentShaderInit. use() binds the texture on unit 0 and
 * uploads texMatrix when that uniform exists.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES30
import gles.GlUtil
import glprogram.glProgramBuilder
import gltexture.GlTexture
import gltexture.Shader

class TextureProgram(app: Context, val texture: GlTexture) :
    MaterialRenderer(
        glProgramBuilder(app) {
            val vertexShader = Shader.ShaderSource(GLES30.GL_VERTEX_SHADER, assets)
            vertexShader.buffer.append(
                """uniform mat4 uMVPMatrix;
uniform mat4 uTexMatrix;
attribute vec4 aPosition;
attribute vec4 aTextureCoord;
varying vec2 vTextureCoord;
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTextureCoord = (uTexMatrix * aTextureCoord).xy;
}
""")
            /**
             * Stored directly under the vertex type, replacing any vertex entry the builder held.
             */
            shaders[GLES30.GL_VERTEX_SHADER] = vertexShader
            fragmentShader(FragmentShaderInit(texture))
        }
    ) {
    val texMatrix = GlUtil.IDENTITY_MATRIX

    init {
        // This reference is dropped in release(), after the cached programs are freed.
        texture.addRef()
    }

    override fun use() {
        super.use()

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        texture.bind()

        program.uniformLocations["uTexMatrix"]?.also { index ->
            GLES20.glUniformMatrix4fv(index, 1, false, texMatrix, 0)
            GlUtil.checkGlError("uTexMatrix")
        }
    }

    override fun release() {
        super.release()
        texture.release()
    }
}
