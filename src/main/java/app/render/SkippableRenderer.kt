/*
 * Passes frame times to the base renderer only when the flags satisfy hasFlag 1. All other frames
 * stop here and never reach it.
 */
package app.render

import android.content.Context
import android.os.Bundle
import utils.hasFlag

class SkippableRenderer(
    context: Context,
    surface: Any,
    arguments: Bundle?,
    sharedContext: android.opengl.EGLContext?,
    initCallback: ((Throwable?) -> Unit)?,
) : SurfaceRenderer(
    context,
    surface,
    arguments,
    sharedContext,
    initCallback,
) {
    override fun sendFrameTime(
        pts: Long,
        interval: Int,
        flags: Int,
    ) {
        if (flags hasFlag 1) {
            super.sendFrameTime(pts, interval, flags)
        }
    }
}
