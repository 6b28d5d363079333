/*
 * Appends FragmentShaderBody to a fragment source; QuadRenderer.ProgramHolder applies it.
 */
package app.render

import app.asset.Shader.ShaderSource

val FragmentShaderSetup: ShaderSource.() -> ShaderSource = { appendSource(FragmentShaderBody) }
