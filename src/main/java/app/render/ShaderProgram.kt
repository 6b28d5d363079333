/*
 * Wraps a shader source set and builds the actual GL program lazily, keeping one built program for
 * each distinct set of defines. Subclasses call useProgram before touching program, which stays
 * uninitialised until that first call. release closes every program that has been built.
 */
package app.render

import android.opengl.GLES20
import app.asset.DefinePrefixer
import app.asset.ShaderProgram.ProgramBuilder
import app.asset.ShaderSourceSet

abstract class ShaderProgram(builder: ProgramBuilder) {
    val source = ShaderSourceSet(builder)
    /**
     * This is the program type from app.asset, not this class. It is set by useProgram, and
     * reading it earlier throws.
     */
    lateinit var program: app.asset.ShaderProgram

    open fun useProgram() {
        // Defines become newline-separated lines via DefinePrefixer; this string is both the cache
        // key and the text put into the shaders.
        val defines = source.defines.joinToString(separator = "\n", transform = DefinePrefixer)
        // One program is built and cached per distinct set of defines
        program = source.pending.getOrPut(defines) {
            // Only on a cache miss, the defines go into each shader's "definitions" include before
            // building, so every define set compiles once.
            source.builder.shaders[GLES20.GL_FRAGMENT_SHADER]?.let { shader -> shader.resolvedIncludes["definitions"] = defines }
            source.builder.shaders[GLES20.GL_VERTEX_SHADER]?.let { shader -> shader.resolvedIncludes["definitions"] = defines }
            source.builder.build()
        }
        GLES20.glUseProgram(program.handle)
        GlErrors.checkGlError("glUseProgram")
    }

    /**
     * Closes every cached program; program is left pointing at a closed one.
     */
    open fun release() {
        source.pending.values.forEach(app.asset.ShaderProgram::close)
    }
}
