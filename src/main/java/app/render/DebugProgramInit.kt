/*
 * Fills a shader program builder with two asset sources: shaders/textured.vert as the vertex
 * shader and shaders/debug.frag as the fragment shader.
 */
package app.render

import android.opengl.GLES20
import gltexture.ShaderProgram

object DebugProgramInit : ((ShaderProgram.ProgramBuilder) -> Unit) {
    override fun invoke(builder: ShaderProgram.ProgramBuilder) {
        builder.addVertexSource("shaders/textured.vert")
        builder.addSource(GLES20.GL_FRAGMENT_SHADER, "shaders/debug.frag")
    }
}
