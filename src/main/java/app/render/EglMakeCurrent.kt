/*
 * Makes the held EGL context current with no draw or read surface; a missing display is only
 * logged, but a failed eglMakeCurrent throws RuntimeException.
 */
package app.render

import android.opengl.EGL14
import com.android.grafika.gles.EglCore
import timber.log.Timber

class EglMakeCurrent(egl: EglCore) : EglHolder(egl) {
    override fun makeCurrent() {
        with(egl) {
            if (display == EGL14.EGL_NO_DISPLAY) {
                Timber.tag("Grafika").i("NOTE: makeCurrent w/o display")
            }
            val none = EGL14.EGL_NO_SURFACE
            if (!EGL14.eglMakeCurrent(display, none, none, eglContext)) {
                throw RuntimeException("eglMakeCurrent failed")
            }
        }
    }
}
