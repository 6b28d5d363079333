/*
 * Adds the packed-YUV vertex shader source to a shader source and returns that same source.
 */
package app.render

import app.asset.Shader.ShaderSource

object PackedYuvVertexConfig : (ShaderSource) -> ShaderSource {
    override fun invoke(builder: ShaderSource): ShaderSource {
        builder.appendSource(PackedYuvVertexShader)
        return builder
    }
}
