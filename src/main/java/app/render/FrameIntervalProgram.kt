/*
 * A material built from the DebugProgramInit shader pair. On each use it binds the frame source's
 * texture, uploads frameInterval, and uploads a texture matrix shifted along x by the frame
 * buffer's position over its limit.
 */
package app.render

import android.content.Context
import android.opengl.GLES20
import android.opengl.Matrix
import gles.GlUtil
import glprogram.glProgramBuilder

class FrameIntervalProgram(app: Context, val frameSource: FrameSource) :
    MaterialRenderer(glProgramBuilder(app, DebugProgramInit)) {
    val texMatrix = FloatArray(16)

    var frameInterval = 0.0f

    override fun use() {
        super.use()

        frameSource.texture.bind()

        with(program) {
            GLES20.glUniform1f(uniformLocation("frameInterval"), frameInterval).also {
                GlUtil.checkGlError("glUniform1f")
            }
            Matrix.setIdentityM(texMatrix, 0)
            // The x offset is position/limit, so position 256 of limit 1024 shifts by 0.25; a
            // buffer with limit 0 gives 0/0, which is NaN.
            Matrix.translateM(texMatrix,
                0,
                frameSource.buffer.position() / frameSource.buffer.limit().toFloat(),
                0f,
                0.0F)

            uniformLocations["uTexMatrix"]?.also { index ->
                GLES20.glUniformMatrix4fv(index, 1, false, texMatrix, 0)
                GlUtil.checkGlError("glUniformMatrix4fv")
            }
        }
    }
}
