/*
 * Compiles and links a GL program from its registry's shader sources, caching one program per set
 * of define names. use() must run before program is read, so subclasses call super.use() before
 * setting uniforms.
 */
package app.render

import android.opengl.GLES20
import android.opengl.GLES30
import gles.GlUtil
import gltexture.Shader
import gltexture.ShaderProgram
import gltexture.ShaderRegistry

abstract class MaterialRenderer(compiler: ShaderProgram.ProgramBuilder) {
    lateinit var program: ShaderProgram
    val sources = ShaderRegistry(compiler)

    open fun use() {
        // The key is one #define line per name, e.g. USE_LUT and FOO give "#define
        // USE_LUT\n#define FOO".
        val names =
            sources.names.joinToString(
                separator = "\n",
                prefix = "",
                postfix = "",
                truncated = "...") { "#define $it" }

        // One linked program is cached per set of definitions
        program =
            sources.programs.getOrPut(names) {
                // The defines reach the fragment shader through a #include<definitions>
                // placeholder in its source, replaced by the loop below.
                val fragment = sources.builder.shaders[GLES20.GL_FRAGMENT_SHADER]
                fragment?.extras?.set("definitions", names)

                val shaders = sources.builder.shaders.values.map {
                    // Prelude files are appended to the stored buffer and then cleared, so later
                    // keys that rebuild this shader do not add them again.
                    it.prelude.forEach { e ->
                        it.buffer.append(
                            it.readSource(it.assets, e))
                    }
                    it.prelude.clear()

                    it.includes.forEach { e ->
                        it.extras[e.key] = it.readSource(it.assets, e.value)
                    }
                    it.includes.clear()

                    // Replacements go into a copy so the buffer keeps its placeholders for other
                    // define sets; only the first occurrence of each #include<name> is replaced.
                    val builtSource = StringBuilder(it.buffer)
                    it.extras.forEach { (includeName, includeContent) ->
                        val pattern = "#include<$includeName>"
                        val includePosition = builtSource.indexOf(pattern)

                        if (includePosition >= 0) {
                            builtSource.replace(
                                includePosition,
                                includePosition + pattern.length,
                                includeContent)
                        }
                    }

                    Shader(it.type, builtSource.toString())
                }
                val linked = ShaderProgram(shaders)
                // Shader objects are needed only for linking, so they are released once the
                // program is built.
                for (shader in shaders) {
                    shader.release()
                }
                linked
            }
        GLES30.glUseProgram(program.programId)
        GlUtil.checkGlError("glUseProgram")
    }

    open fun release() {
        for (entry in sources.programs) {
            entry.value.release()
        }
    }
}
