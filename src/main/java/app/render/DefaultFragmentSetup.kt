/*
 * Appends the default fragment shader path to a shader source and returns that same source.
 */
package app.render

import gltexture.Shader.ShaderSource

object DefaultFragmentSetup : (ShaderSource) -> Any? {
    override fun invoke(set: ShaderSource): Any {
        return set.apply {
            sources.add("shaders/default.frag")
        }
    }
}
