/*
 * Starts one daemon thread when the object is first accessed, and its looper backs a coroutine
 * dispatcher for USB work.
 */
package app.usb

import android.os.Handler
import android.os.HandlerThread
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object UsbHandlers {

    val usbThread = HandlerThread("USB Thread").apply {
        isDaemon = true
        start()
    }

    val usbHandler: HandlerDispatcher = Handler(usbThread.looper).asCoroutineDispatcher()
}
