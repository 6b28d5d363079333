package app.render

// Passes an error on to the renderer's error handler, if one is set.
class ErrorForwarder(val owner: VideoStreamRenderer): (Throwable) -> Unit {
    /**
     * errorHandler is read on each call, so a handler set later still receives errors.
     */
    override fun invoke(e: Throwable) {
        owner.errorHandler?.onError(e)
    }
}
