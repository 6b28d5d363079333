/*
 * Wraps a minimal EGL pbuffer surface so a RenderHost can be made current without an on-screen
 * window. present draws and then destroys the surface.
 */
package app.render

import android.opengl.EGL14
import android.opengl.EGLSurface
import gl.GlErrors
import gl.RenderHost

class PbufferSurface(host: RenderHost) : RenderNode(host) {

    // Minimal 2x2 offscreen surface
    val surface: EGLSurface = EGL14.eglCreatePbufferSurface(host.display, host.config, intArrayOf(EGL14.EGL_WIDTH, 2, EGL14.EGL_HEIGHT, 2, EGL14.EGL_NONE), 0).also {
        GlErrors.checkEgl("eglCreatePbufferSurface")
        // Creation errors are checked first, and a null surface throws so later calls never
        // receive null.
        it ?: throw RuntimeException("surface was null")
    }

    override fun onDraw() {
        host.makeCurrent(surface)
    }

    override fun present() {
        drawHost()
        // The surface is destroyed after the host draws, so onDraw must not run after present.
        EGL14.eglDestroySurface(host.display, surface)
    }
}
