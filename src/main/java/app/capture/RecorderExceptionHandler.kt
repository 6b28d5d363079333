package app.capture

/**
 * Reports an exception that escapes the recorder's handler thread to the session listener.
 */
internal class RecorderExceptionHandler(
    private val recorder: DigitalVideoRecorder,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        recorder.listener.onError(throwable)
    }
}
