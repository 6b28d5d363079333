/*
 * Wraps a compute shader built from shaders/waveform.comp for a waveform scope, and binds texture
 * for writing at image unit 1 whenever useProgram runs; renderBase skips that binding.
 * setScopeMode adds or removes the SCOPE_LUMA and SCOPE_LUMA_TINT defines, with RGB clearing both,
 * and release frees the program before the texture.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.GLES31
import egl.GlErrors
import gles.GlProgram
import app.asset.GlTexture
import glprogram.glProgramBuilder

/**
 * Compute shader program of the waveform scope; writes to [texture] through image unit 1.
 */
class WaveformRenderer(
    context: Context,
) : ShaderProgram(glProgramBuilder(context, WaveformShaderSetup)) {

    var imageBinding = 0

    var texture = GlTexture(GLES20.GL_TEXTURE_2D)

    override fun useProgram() {
        super.useProgram()
        // Binds level 0, non-layered and write-only; the shader's image must be declared rgba8 to
        // match.
        GLES31.glBindImageTexture(
            1, texture.id, 0, false, 0,
            GLES31.GL_WRITE_ONLY, GLES30.GL_RGBA8,
        )
        GlErrors.checkError("glBindImageTexture 1")
    }

    override fun release() {
        super.release()
        texture.delete()
    }

    object WaveformShaderSetup : (GlProgram.Builder) -> Unit {
        override fun invoke(builder: GlProgram.Builder) {
            builder.addFile(GLES31.GL_COMPUTE_SHADER, "shaders/waveform.comp")
        }
    }

    enum class ScopeMode {
        LumaTinted,
        Luma,
        RGB,
    }

    /**
     * Only the source defines change here, and this method never leaves both of them set.
     */
    fun setScopeMode(mode: ScopeMode) {
        when (mode) {
            ScopeMode.Luma -> {
                source.defines.add("SCOPE_LUMA")
                source.defines.remove("SCOPE_LUMA_TINT")
            }
            ScopeMode.LumaTinted -> {
                source.defines.remove("SCOPE_LUMA")
                source.defines.add("SCOPE_LUMA_TINT")
            }
            ScopeMode.RGB -> {
                source.defines.remove("SCOPE_LUMA")
                source.defines.remove("SCOPE_LUMA_TINT")
            }
        }
    }

    /** Uses the program without binding the output image. */
    fun renderBase() {
        super.useProgram()
    }
}
