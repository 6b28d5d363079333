/*
 * Appends VertexShaderBody to a vertex source; QuadRenderer.ProgramHolder applies it.
 */
package app.render

import app.asset.Shader.ShaderSource

val VertexShaderSetup: ShaderSource.() -> ShaderSource = { appendSource(VertexShaderBody)
}
