/*
 * Returns a new Handler bound to the recorder's handler-thread looper on each call.
 */
package app.capture

import android.os.Handler

internal class HandlerFactory(private val recorder: DigitalVideoRecorder) : () -> Handler {

    override fun invoke(): Handler {
        return Handler(recorder.handlerThread.looper)
    }
}
