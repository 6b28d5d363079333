/*
 * Keeps built programs by name and a sorted set of names, and writes defines into the builder's
 * fragment source.
 */
package gltexture

import android.opengl.GLES20.GL_FRAGMENT_SHADER

class ShaderRegistry(val builder: ShaderProgram.ProgramBuilder) {
    val programs = mutableMapOf<String, ShaderProgram>()
    val names = sortedSetOf<String>()

    fun addName(name: String) {
        names += name
    }

    fun addDefine(name: String, value: String) {
        // A define is dropped when no fragment source has been configured yet.
        val source = builder.shaders[GL_FRAGMENT_SHADER]
        if (source != null) {
            source.defines[name] = value
        }
    }

    fun removeName(name: String) {
        names -= name
    }
}
