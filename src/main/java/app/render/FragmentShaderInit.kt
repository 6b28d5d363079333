package app.render

import gltexture.GlTexture
import gltexture.Shader2

/**
 * Appends the texture-specific fragment source and returns the same ShaderSource.
 */
class FragmentShaderInit(val texture: GlTexture) :
    Function1<Shader2.ShaderSource, Shader2.ShaderSource> {
    override fun invoke(shader: Shader2.ShaderSource) =
        shader.apply {
            buffer.append(FragmentShader(texture).invoke() as String)
        }
}
