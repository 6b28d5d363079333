/*
 * Adds the I420 vertex shader source to a shader source and returns that same source.
 */
package app.render

import app.asset.Shader.ShaderSource

object I420VertexConfig : (ShaderSource) -> ShaderSource {
    override fun invoke(builder: ShaderSource): ShaderSource {
        builder.appendSource(I420VertexShader)
        return builder
    }
}
