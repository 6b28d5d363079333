/*
 * Binds the host's EGL context to the calling thread with no draw or read surface, so GL work can
 * run without a window; a failed bind throws RuntimeException.
 */
package app.render

import android.opengl.EGL14
import egl.RenderHost
import hb.a_2

/** Makes the EGL context current without a surface. */
class EglMakeCurrent(host: RenderHost) : RenderNode(host) {

    override fun onDraw() {
        // A missing display is only logged; eglMakeCurrent still runs and then fails.
        if (host.display === EGL14.EGL_NO_DISPLAY) {
            a_2.a.p("Grafika")
            a_2.a.a("NOTE: makeCurrent w/o display")
        }
        if (!EGL14.eglMakeCurrent(
                host.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                host.context,
            )
        ) {
            throw RuntimeException("eglMakeCurrent failed")
        }
    }
}
