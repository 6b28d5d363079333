/*
 * Shader program that draws the debug sample row as a texture, built from a textured vertex shader
 * and debug.frag read through EncryptedAssetReader. Each useProgram binds the row's texture, sets
 * frameInterval and scrolls the texture horizontally to match the buffer's write position.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import app.asset.EncryptedAssetReader
import app.asset.ShaderProgram.ProgramBuilder
import gl.GlErrors

class DebugRenderer(
    context: Context,
    private val frameSource: SampleRow
) : ShaderProgram(ProgramBuilder(EncryptedAssetReader(context)).apply {
    addTexturedVertex()
    addFragmentFile("shaders/debug.frag")
}) {

    // Set from CameraRenderer.setupStream and sent to the shader on every useProgram.
    var frameInterval = 0f
    val texMatrix = FloatArray(16)

    override fun useProgram() {
        super.useProgram()
        frameSource.texture.bind()
        GLES20.glUniform1f(program.getUniformLocation("frameInterval"), frameInterval)
        GlErrors.check("glUniform1f")

        // Scroll the sample texture by the buffer's current write position
        Matrix.setIdentityM(texMatrix, 0)
        // Offset is the write position divided by the limit: position 50 with limit 200 shifts the
        // texture by 0.25 of its width.
        Matrix.translateM(texMatrix, 0, frameSource.buffer.position().toFloat() / frameSource.buffer.limit(), 0f, 0f)
        // The matrix is skipped when the built program has no uTexMatrix uniform.
        program.uniforms["uTexMatrix"]?.let { location ->
            GLES20.glUniformMatrix4fv(location, 1, false, texMatrix, 0)
            GlErrors.check("glUniformMatrix4fv")
        }
    }
}
