package app.render

import android.opengl.GLES20
import android.opengl.GLException

/**
 * GL error checks (Grafika's GlUtil.checkGlError) under the name the renderer calls.
 */
object GlErrors {
    @JvmStatic
    fun checkGlError(op: String) {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw GLException(error, op + ": glError 0x" + Integer.toHexString(error))
        }
    }

    @JvmStatic
    fun clearErrors() {
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            // drop stale errors
        }
    }
}
