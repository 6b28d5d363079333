package pl.seltavan.usb

import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.seltavan.jni.VideoDevice
import stubs.usbcamera.SyntheticCamera
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class UsbServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val usbManager = app.getSystemService(UsbManager::class.java)
    private val service = Robolectric.buildService(UsbService::class.java).create()
    private val api = service.get().onBind(Intent()) as UsbServiceApi
    private val events = CopyOnWriteArrayList<String>()

    /** Asks for permission when a camera without it is attached, as the screens do. */
    private val listener = object : UsbDeviceListener {
        override fun onAttachedUsbDevice(service: UsbServiceApi, device: UsbDevice) {
            events.add("attached")
            service.requestPermission(device)
        }

        override fun onDetachedUsbDevice(service: UsbServiceApi, device: UsbDevice?, closed: Boolean) {
            events.add("detached closed=$closed")
        }

        override fun onUsbDeviceError(service: UsbServiceApi, error: UsbDeviceError) {
            events.add("error")
        }

        override fun onVideoDeviceConnected(service: UsbServiceApi, videoDevice: VideoDevice) {
            events.add("connected ${videoDevice.vendorId.toString(16)}")
        }
    }

    @After
    fun tearDown() {
        service.destroy()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; events $events" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** J03: an attached camera with permission is found and opened; a detach closes it; without permission it is asked for and opened once granted. */
    @Test
    fun j03FindsPermitsOpensAndClosesTheCamera() {
        api.addDeviceListener(listener)
        val device = SyntheticCamera.attach(app)

        waitFor("the camera connected") { "connected 1209" in events }
        assertEquals(listOf(device), api.devices)
        assertTrue(api.isConnected)
        assertTrue(api.videoDevices.isPresent)
        assertTrue(api.audioDevices.isPresent)

        SyntheticCamera.detach(app, device)
        waitFor("the detach") { "detached closed=true" in events }
        assertFalse(api.isConnected)

        // Plugged in again without permission: the listener asks, the system's answer connects it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        waitFor("the attach reported") { "attached" in events }
        assertFalse(api.isConnected)
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        app.sendBroadcast(Intent("pl.seltavan.action.USB_PERMISSION_REQ").setPackage(app.packageName)
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        waitFor("the camera connected again") { events.count { it.startsWith("connected") } == 2 }
        assertTrue(api.isConnected)
        assertFalse("error" in events)
    }

    /** J41: on connect the device dump goes to the crash report's log and the USB device's keys are set. */
    @Test
    fun j41DeviceDumpAndUsbKeysReachCrashReports() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        val logsBefore = crashlytics.logs.size
        api.addDeviceListener(listener)
        SyntheticCamera.attach(app)

        waitFor("the camera connected") { events.any { it.startsWith("connected") } }
        val dump = crashlytics.logs.drop(logsBefore)
        assertTrue(dump.toString(), dump.any { it.startsWith("device 1209:0001") })
        assertEquals("1209:0001", crashlytics.customKeys["usb_device_id"])
        assertEquals(0xEF, crashlytics.customKeys["usb_device_class"])
    }
}
