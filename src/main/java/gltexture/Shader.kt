/*
 * Compiles one GL shader in the constructor. On failure it deletes the shader and throws a
 * GLException naming the shader type and carrying the info log. ShaderSource holds a shader type,
 * source file names, defines and extras, and reads an asset file's whole text.
 */
package gltexture

import android.content.res.AssetManager
import android.opengl.GLES20.*
import android.opengl.GLES31.GL_COMPUTE_SHADER
import android.opengl.GLException
import la.a_2

class Shader(type: Int, source: String): GlResource() {
    init {
        val handle = glCreateShader(type)
        glShaderSource(handle, source)
        glCompileShader(handle)

        val intBuffer = IntArray(1)
        glGetShaderiv(handle, GL_COMPILE_STATUS, intBuffer, 0)
        if (intBuffer[0] == GL_FALSE) {
            // The error is read before the info log and delete calls, so those later GL calls
            // cannot replace it.
            val error = glGetError()
            val info = glGetShaderInfoLog(handle)

            glDeleteShader(handle)
            throw GLException(error, "Compiling ${when (type) {
                GL_VERTEX_SHADER -> "vertex shader"
                GL_FRAGMENT_SHADER -> "fragment shader"
                GL_COMPUTE_SHADER -> "compute shader"
                else -> "unspecified shader"
            }} failed! $info")
        }

        // Set only after a successful compile, so a constructed Shader always holds a compiled
        // handle.
        this.handle = handle
    }

    override fun deleteHandle(handle: Int) {
        glDeleteShader(handle)
    }

    /**
     * A shader has no binding to undo, so a release that is not the last does nothing.
     */
    override fun unbind() {}

    class ShaderSource(val type: Int, val assets: AssetManager) {
        val buffer = StringBuilder()
        val sources = ArrayList<String>()
        val defines = mutableMapOf<String, String>()
        val extras = mutableMapOf<String, String>()

        fun readSource(manager: AssetManager, filename: String): String {
            a_2.c.h("Loading source file... %s", filename)

            // use closes the asset stream even when reading throws.
            return manager.open(filename).bufferedReader().use { it.readText() }
        }
    }
}
