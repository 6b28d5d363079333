/*
 * Adds a fragment source created from the given texture to a shader source and returns that same
 * source.
 */
package app.render

import app.asset.GlTexture
import app.asset.Shader.ShaderSource

class TextureFragmentConfig(private val texture: GlTexture) : (ShaderSource) -> ShaderSource {
    override fun invoke(builder: ShaderSource): ShaderSource {
        builder.appendSource(TextureFragmentSource(texture))
        return builder
    }
}
