package app.render

import android.opengl.EGL14
import com.android.grafika.gles.EglCore

/**
 * The offscreen surface for EGL implementations without surfaceless contexts: a 1x1 pbuffer.
 */
class EglPbuffer(egl: EglCore) : EglHolder(egl) {
    private val surface = EGL14.eglCreatePbufferSurface(egl.display, egl.config, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)

    override fun makeCurrent() {
        EGL14.eglMakeCurrent(egl.display, surface, surface, egl.eglContext)
    }

    override fun release() {
        EGL14.eglDestroySurface(egl.display, surface)
        super.release()
    }
}
