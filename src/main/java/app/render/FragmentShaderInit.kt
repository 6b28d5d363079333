/*
 * Appends the text produced by FragmentShader for the texture to a shader source's buffer and
 * returns that same source.
 */
package app.render

import gltexture.GlTexture
import gltexture.Shader

class FragmentShaderInit(val texture: GlTexture) :
    Function1<Shader.ShaderSource, Shader.ShaderSource> {
    override fun invoke(shader: Shader.ShaderSource) =
        shader.apply {
            buffer.append(FragmentShader(texture).invoke() as String)
        }
}
