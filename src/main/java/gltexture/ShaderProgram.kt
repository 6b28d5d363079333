/*
 * Links compiled shaders into a GL program and throws a GLException with the link log after
 * deleting the program if linking fails. After a successful link it queries every active attribute
 * and uniform and caches each name's location in maps. attributeLocation and uniformLocation read
 * from those maps. The last release deletes the program, and any earlier release sets the current
 * program to 0. ProgramBuilder keeps one ShaderSource per shader type.
 */
package gltexture

import android.content.res.AssetManager
import android.opengl.GLES20.*
import android.opengl.GLException
import la.a_2
import java.util.HashMap

class ShaderProgram(shaders: Collection<Shader>): GlResource() {
    val uniformLocations: Map<String, Int>
    val attributeLocations: Map<String, Int>

    init {
        val handle = glCreateProgram()
        shaders.forEach { glAttachShader(handle, it.handle) }
        glLinkProgram(handle)

        val linkSuccess = IntArray(1)
        glGetProgramiv(handle, GL_LINK_STATUS, linkSuccess, 0)
        if (linkSuccess[0] == GL_FALSE) {
            val error = glGetError()
            val info = glGetProgramInfoLog(handle)
            glDeleteProgram(handle)
            throw GLException(error, "Program link failed!$info")
        }

        this.handle = handle
        a_2.c.a("Created program $handle")

        // fetch attrib locations
        run {
            val intBuffer = IntArray(size = 1)
            val typeBuffer = IntArray(size = 1)
            val sourceMap = HashMap<String, Int>()

            // Only attributes the linked code actually uses are counted, so an input the compiler
            // dropped gets no entry.
            glGetProgramiv(handle, GL_ACTIVE_ATTRIBUTES, intBuffer, 0)
            val numAttributes = intBuffer.first()
            if (numAttributes > 0) for (i in 0 until numAttributes) {
                // The attribute's size is written into intBuffer, reusing the count buffer, and
                // its type is written into typeBuffer.
                val name = glGetActiveAttrib(handle, i, intBuffer, 0, typeBuffer, 0)
                a_2.c.a("Attribute %s {size=%d, type=0x%x}", name, intBuffer.first(), typeBuffer.first())

                val location = glGetAttribLocation(handle, name)
                sourceMap[name] = location
            }

            attributeLocations = sourceMap
        }

        // fetch uniform locations
        run {
            val intBuffer = IntArray(size = 1)
            val typeBuffer = IntArray(size = 1)
            val sourceMap = HashMap<String, Int>()

            glGetProgramiv(handle, GL_ACTIVE_UNIFORMS, intBuffer, 0)
            val numUniforms = intBuffer.first()
            if (numUniforms > 0) for (i in 0 until numUniforms) {
                // For a uniform array, GL reports a single name, so the map holds one entry per
                // array.
                val name = glGetActiveUniform(handle, i, intBuffer, 0, typeBuffer, 0)
                a_2.c.a("Uniform %s {size=%d, type=0x%x}", name, intBuffer.first(), typeBuffer.first())

                val location = glGetUniformLocation(handle, name)
                sourceMap[name] = location
            }

            uniformLocations = sourceMap
        }
    }

    override fun deleteHandle(handle: Int) {
        glDeleteProgram(handle)
    }

    override fun unbind() {
        glUseProgram(0)
    }

    /**
     * getValue throws NoSuchElementException for any name that is not active in the linked
     * program.
     */
    fun attributeLocation(name: String): Int {
        return attributeLocations.getValue(name)
    }

    fun uniformLocation(name: String): Int {
        return uniformLocations.getValue(name)
    }

    class ProgramBuilder(val assets: AssetManager) {
        val shaders = mutableMapOf<Int, Shader.ShaderSource>()

        fun addSource(shaderType: Int, filename: String) {
            // A second call for the same type replaces the earlier source instead of adding a file
            // to it.
            shaders[shaderType] = Shader.ShaderSource(shaderType, assets).apply {
                sources += filename
            }
        }

        fun addVertexSource(filename: String) {
            addSource(GL_VERTEX_SHADER, filename)
        }

        /**
         * block runs on a fresh ShaderSource, and whatever it returns is stored, which may be the
         * receiver itself.
         */
        fun configureFragment(block: Shader.ShaderSource.() -> Shader.ShaderSource) {
            shaders[GL_FRAGMENT_SHADER] = Shader.ShaderSource(GL_FRAGMENT_SHADER, assets).block()
        }
    }
}
