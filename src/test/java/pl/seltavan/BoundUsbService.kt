package pl.seltavan

import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.usb.UsbServiceApi
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pl.seltavan.usb.UsbService
import stubs.usbcamera.SyntheticCamera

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

    /** The phone's main screen host: a device with OpenGL ES 3.1, and the service bound. */
    fun startOnGles31(app: Application): UsbService {
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30001 })
        return start(app)
    }

    /** Also attaches the synthetic camera and waits until the service has it open. */
    fun connectCamera(app: Application): UsbServiceApi {
        val service = start(app)
        val api = service.onBind(Intent(app, UsbService::class.java)) as UsbServiceApi
        api.requestPermission(SyntheticCamera.attach(app))
        val deadline = System.currentTimeMillis() + 10_000
        while (!api.videoDevices.isPresent) {
            check(System.currentTimeMillis() < deadline) { "the camera did not connect" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return api
    }

    /** The window system's part: the SurfaceView gets a window surface, and its callbacks hear of it. */
    fun giveWindowSurface(view: SurfaceView) {
        val fake = shadowOf(view).fakeSurfaceHolder
        val windowSurface = Surface(SurfaceTexture(0))
        val holder = object : SurfaceHolder by fake {
            override fun getSurface() = windowSurface
        }
        fake.callbacks.toList().forEach { it.surfaceCreated(holder); it.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920) }
    }
}
