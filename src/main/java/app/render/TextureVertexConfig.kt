/*
 * Adds the textured vertex shader source to a shader source and returns that same source.
 */
package app.render

import app.asset.Shader.ShaderSource

object TextureVertexConfig : (ShaderSource) -> ShaderSource {
    override fun invoke(builder: ShaderSource): ShaderSource {
        builder.appendSource(TexturedVertexShader)
        return builder
    }
}
