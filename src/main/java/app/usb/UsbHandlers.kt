package app.usb

import android.os.Handler
import android.os.HandlerThread

object UsbHandlers {

    val usbThread = HandlerThread("USB Thread").apply {
        // As a daemon thread, it does not keep the process alive at exit.
        isDaemon = true
        start()
    }

    val usbHandler = o9.e_2.b(Handler(usbThread.looper)) as o9.c_2
}
