/*
 * Base for drawable nodes; presenting by default only flushes the render host.
 */
package app.render

import app.gl.RenderHost

abstract class RenderNode(val host: RenderHost) {
    abstract fun onDraw()

    open fun present()
    {
        drawHost()
    }

    fun drawHost() {
        host.flush()
    }
}
