/*
 * Wraps one GL framebuffer object, whose name is generated at construction and stored as handle;
 * unbinding restores the default framebuffer 0.
 */
package app.asset

import android.opengl.GLES20

class Framebuffer : GlResource() {
    override fun delete(id: Int) {
        GLES20.glDeleteFramebuffers(1, intArrayOf(id), 0)
    }

    override fun unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    init {
        val ids = IntArray(1)
        GLES20.glGenFramebuffers(ids.size, ids, 0)
        handle = ids[0]
    }
}
