/*
 * Forwards a frame decode failure to the renderer's error handler, if one is set.
 */
package app.render

import pl.seltavan.jni.ImageDecodeException

class ReportDecodeErrorAction(private val outer: VideoStreamRenderer, private val error: ImageDecodeException) {
    suspend operator fun invoke() {
        outer.errorHandler?.onError(error)
    }
}
