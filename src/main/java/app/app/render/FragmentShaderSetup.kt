package app.render

import app.asset.ShaderSource

/**
 * This appends FragmentShaderBody and is used as the fragment stage of QuadRenderer.ProgramHolder.
 */
val FragmentShaderSetup: ShaderSource.Builder.() -> ShaderSource.Builder = { appendSource(FragmentShaderBody) }
