package pl.seltavan

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.seltavan.usb.UsbService

/**
 * Robolectric's bindService connects with a null binder unless told which one to hand over: this
 * creates the UsbService and makes binding to it deliver its binder, as the system does.
 */
object BoundUsbService {
    fun start(app: Application): UsbService {
        val service = Robolectric.buildService(UsbService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, UsbService::class.java), service.onBind(Intent(app, UsbService::class.java)))
        return service
    }
}
