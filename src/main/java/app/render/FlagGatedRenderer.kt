/*
 * Forwards a frame to the base postFrame, which queues message 5, only when its buffer id passes
 * hasFlag(1); other frames are dropped without drawing.
 */
package app.render

import android.content.Context
import android.opengl.EGLContext
import android.os.Bundle
import util.hasFlag

class FlagGatedRenderer(
    context: Context, surface: Any, options: Bundle, inputContext: EGLContext?,
    onError: (Throwable) -> Unit,
) : SurfaceRenderer(context, surface, options, inputContext, onError) {

    override fun postFrame(timestamp: Long, frameInterval: Int, buffer: Int) {
        if (buffer.hasFlag(1)) {
            super.postFrame(timestamp, frameInterval, buffer)
        }
    }
}
