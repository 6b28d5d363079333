/*
 * Forwards any other frame-processing failure to the renderer's error handler.
 */
package app.render

class ReportFrameErrorAction(private val outer: VideoStreamRenderer, private val error: Exception) {
    suspend operator fun invoke() {
        outer.errorHandler?.onError(error)
    }
}
