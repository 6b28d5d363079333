/*
 * Compiles one GL shader from a finished source string, keeps its name as handle, and releases it
 * through glDeleteShader when the reference count drops. ShaderSource collects the pieces a
 * program builder later turns into that string: text appended directly, file paths still to load,
 * and include paths and their loaded contents. The companion's replaceInclude does the text
 * substitution for an include directive.
 */
package app.asset

import android.opengl.GLES20
import android.opengl.GLES31
import android.opengl.GLException

class Shader : GlResource {
    override fun delete(id: Int) = GLES20.glDeleteShader(id)
    override fun unbind() = Unit

    /**
     * Mutable per-stage source state; pendingFiles and pendingIncludes hold paths until
     * ShaderProgram.ProgramBuilder.build loads them through loader, and resolvedIncludes maps each
     * include key to its loaded text.
     */
    class ShaderSource(val shaderType: Int, val loader: ShaderLoader) {
        val source = StringBuilder()
        val pendingFiles = mutableListOf<String>()
        val pendingIncludes = mutableMapOf<String, String>()
        val resolvedIncludes = mutableMapOf<String, String>()

        fun appendSource(supplier: () -> String): ShaderSource {
            source.append(supplier())
            return this
        }
    }

    companion object includeUtils {
        /**
         * Replaces only the first occurrence of pattern and leaves src unchanged when the pattern
         * is absent.
         */
        fun replaceInclude(src: StringBuilder, pattern: String, replacement: String) {
            val idx = src.indexOf(pattern)
            if (idx >= 0) {
                src.replace(idx, idx + pattern.length, replacement)
            }
        }
    }

    constructor(shaderType: Int, source: String) {
        val shader = GLES20.glCreateShader(shaderType).apply {
            GLES20.glShaderSource(this, source)
            GLES20.glCompileShader(this)

            val success = intArrayOf(0)
            GLES20.glGetShaderiv(this, GLES20.GL_COMPILE_STATUS, success, 0)
            // A zero compile status means failure. The error code and info log are read before the
            // shader is deleted, and the shader type is turned into a readable name for the
            // exception message.
            if (success[0] == 0) {
                val error = GLES20.glGetError()
                val message = GLES20.glGetShaderInfoLog(this)
                GLES20.glDeleteShader(this)

                val kind = when (shaderType) {
                    GLES20.GL_VERTEX_SHADER -> "vertex shader"
                    GLES20.GL_FRAGMENT_SHADER -> "fragment shader"
                    GLES31.GL_COMPUTE_SHADER -> "compute shader"
                    else -> "unspecified shader"
                }

                throw GLException(error, "Compiling $kind failed! $message")
            }
        }

        handle = shader
    }
}
