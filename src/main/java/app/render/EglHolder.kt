/*
 * Wraps an EglCore: subclasses define makeCurrent, release frees the core, and releaseCurrent
 * unbinds the calling thread's context and surfaces.
 */
package app.render

import android.opengl.EGL14
import com.android.grafika.gles.EglCore

abstract class EglHolder(val egl: EglCore) {
    abstract fun makeCurrent()
    open fun release() {
        egl.release()
    }

    fun releaseCurrent() {
        EGL14.eglMakeCurrent(egl.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    }
}
