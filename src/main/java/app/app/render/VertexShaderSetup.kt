package app.render

import app.asset.ShaderSource

/**
 * This appends VertexShaderBody and is used as the vertex stage of QuadRenderer.ProgramHolder.
 */
val VertexShaderSetup: ShaderSource.Builder.() -> ShaderSource.Builder = { appendSource(VertexShaderBody)
}
