/*
 * Exercises UsbService through the UsbServiceApi its onBind returns, with USB devices attached by
 * SyntheticCamera or by broadcasts against Robolectric's shadow UsbManager. A per-instance
 * listener turns each device callback into a short string in events. waitFor polls a condition
 * while idling the main looper, so broadcasts and main-thread posts run on the test thread. Tests
 * register the listener before attaching, then wait on those strings or on api state, and the
 * service is destroyed after each test. DeviceConfig rows are written before VideoDevices.prepare
 * so the prepared stream can follow them.
 */
package pl.seltavan.usb

import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Looper
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.usb.CameraStatsListener
import app.render.SurfaceRenderer
import android.graphics.SurfaceTexture
import android.view.Surface
import androidx.preference.PreferenceManager
import pl.seltavan.jni.ColorFormat
import java.time.Duration
import app.camera.settings.DeviceConfig
import pl.seltavan.config.ConfigDatabase
import app.render.VideoStreamRenderer
import app.uvc.loadConfig
import app.video.VideoDevices
import pl.seltavan.jni.FrameBuffer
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
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class UsbServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val usbManager = app.getSystemService(UsbManager::class.java)
    /**
     * Created per test, since JUnit builds a new instance for each test method; tearDown destroys
     * it.
     */
    private val service = Robolectric.buildService(UsbService::class.java).create()
    private val api = service.get().onBind(Intent()) as UsbServiceApi
    /**
     * Callbacks append to this list while waitFor reads it, and a copy-on-write list lets both
     * proceed without a lock.
     */
    private val events = CopyOnWriteArrayList<String>()

    /** Asks for permission when a camera without it is attached, as the screens do. */
    private val listener = object : UsbDeviceListener {
        // Permission is requested on every attach, even when it is already held; the reconnect in
        // j03 relies on this request.
        override fun onAttachedUsbDevice(service: UsbServiceApi, device: UsbDevice) {
            events.add("attached")
            service.requestPermission(device)
        }

        override fun onDetachedUsbDevice(service: UsbServiceApi, device: UsbDevice?, closed: Boolean) {
            // The closed flag is part of the text, so waits can tell a closing detach from any
            // other.
            events.add("detached closed=$closed")
        }

        override fun onUsbDeviceError(service: UsbServiceApi, error: UsbDeviceError) {
            // Only the error's simple class name is kept, so tests match strings such as error
            // ImageDecodeException.
            events.add("error ${error.error.javaClass.simpleName}")
        }

        override fun onVideoDeviceConnected(service: UsbServiceApi, videoDevice: VideoDevice) {
            // The vendor id is written in lowercase hex, so a camera with vendor 0x1209 yields
            // connected 1209.
            events.add("connected ${videoDevice.vendorId.toString(16)}")
        }
    }

    @After
    fun tearDown() {
        service.destroy()
    }

    /**
     * Each pass runs pending main-looper work, then sleeps 10 ms for background threads; after 10
     * s, check throws IllegalStateException listing the events so far.
     */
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
        // The shadow device is listed without permission, so this attach leads only to the
        // listener's request and no connect.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
        waitFor("the attach reported") { "attached" in events }
        assertFalse(api.isConnected)
        // The shadow grant is set before the permission reply arrives; the guards test below shows
        // the reply alone is not enough.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true)
        app.sendBroadcast(Intent("pl.seltavan.action.USB_PERMISSION_REQ").setPackage(app.packageName)
            .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        // Two connected events: the first attach and this grant.
        waitFor("the camera connected again") { events.count { it.startsWith("connected") } == 2 }
        assertTrue(api.isConnected)
        assertFalse(events.any { it.startsWith("error") })
    }

    /** J41: on connect the device dump goes to the crash report's log and the USB device's keys are set. */
    @Test
    fun j41DeviceDumpAndUsbKeysReachCrashReports() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Counted first so only log lines added by this connect are searched.
        val logsBefore = crashlytics.logs.size
        api.addDeviceListener(listener)
        SyntheticCamera.attach(app)

        waitFor("the camera connected") { events.any { it.startsWith("connected") } }
        val dump = crashlytics.logs.drop(logsBefore)
        assertTrue(dump.toString(), dump.any { it.startsWith("device 1209:0001") })
        assertEquals("1209:0001", crashlytics.customKeys["usb_device_id"])
        // The class key is stored as an Int, so it is compared with 0xEF and not with a string.
        assertEquals(0xEF, crashlytics.customKeys["usb_device_class"])
    }

    /** J40: more than 150 MJPEG frames in a row that do not decode switch to the software decoder, stored in DeviceConfig, and reach the screens as an ImageDecodeException (their warning 4). */
    @Test
    fun j40RepeatedDecodeFailuresSwitchToSoftwareDecoder() {
        api.addDeviceListener(listener)
        val device = SyntheticCamera.attach(app)
        waitFor("the camera connected") { events.any { it.startsWith("connected") } }
        val videoDevice = api.videoDevices.get()
        val renderer = api.videoStreamReader as VideoStreamRenderer
        // The camera's row selects MJPEG 640x480.
        thread { ConfigDatabase.getInstance().configs().setState(DeviceConfig(videoDevice.vendorId, videoDevice.productId).apply { selectedVideoConfig = 0x0201 }) }.join()
        renderer.bindStream(VideoDevices.prepare(videoDevice).blockingGet()).blockingAwait()
        assertTrue(renderer.frameDecoder is VideoStreamRenderer.JpegFrameRenderer)
        // An empty FrameBuffer serves as a frame that fails to decode.
        val undecodable = FrameBuffer()

        // Frames arrive on the stream's own thread.
        thread { repeat(150) { renderer.onFrameUpdate(undecodable, 1000, it, false) } }.join()
        assertTrue(renderer.frameDecoder is VideoStreamRenderer.JpegFrameRenderer)
        thread { renderer.onFrameUpdate(undecodable, 1000, 150, false) }.join()

        assertTrue(renderer.frameDecoder is VideoStreamRenderer.BitmapFrameRenderer)
        // loadConfig runs on the io scheduler and is awaited; bit 0 of mjpegOptions marks the
        // software decoder.
        waitFor("the software decoder stored in DeviceConfig") { videoDevice.loadConfig().subscribeOn(Schedulers.io()).blockingGet().mjpegOptions and 1 == 1 }
        waitFor("the decode error reported") { "error ImageDecodeException" in events }
        // The decoder switch leaves the camera listed.
        assertEquals(device, api.devices.single())
    }

    /** J04: the stream the camera's DeviceConfig row selects (MJPEG 1280x720) is opened, decoded and drawn on the main surface; with pref_debug_frames the frame stats reach the stats listeners. */
    @Test
    fun j04ConfiguredStreamIsDecodedDrawnAndCounted() {
        // commit writes synchronously, so the setting is in place before the camera attaches.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_debug_frames", true).commit()
        val stats = CopyOnWriteArrayList<Int>()
        // Only the first stats value, the frame count, is kept.
        api.setAudioListener(CameraStatsListener { frames, _, _, _, _ -> stats.add(frames) })
        api.addDeviceListener(listener)
        SyntheticCamera.attach(app)
        waitFor("the camera connected") { events.any { it.startsWith("connected") } }
        val videoDevice = api.videoDevices.get()
        thread { ConfigDatabase.getInstance().configs().setState(DeviceConfig(videoDevice.vendorId, videoDevice.productId).apply { selectedVideoConfig = 0x0202 }) }.join()

        val stream = VideoDevices.prepare(videoDevice).blockingGet()
        api.videoStreamReader.bindStream(stream).blockingAwait()
        // The added surface becomes the renderer's single SurfaceRenderer checked below.
        api.videoStreamReader.addSurface(Surface(SurfaceTexture(0)), 1)

        val renderer = api.videoStreamReader as VideoStreamRenderer
        assertEquals(ColorFormat.MJPEG, stream.colorFormat2)
        assertEquals(1280, stream.width)
        assertTrue(renderer.frameDecoder is VideoStreamRenderer.JpegFrameRenderer)
        // At least 3 frames are required, so the check needs continuous drawing rather than a
        // single frame.
        waitFor("frames drawn on the surface") { (renderer.surfaces.firstOrNull()?.framesDrawn ?: 0) >= 3 }
        assertTrue(renderer.surfaces.single() is SurfaceRenderer)
        // Advances the main looper's clock by two seconds so posts delayed on it run before the
        // stats are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("frame stats reported") { stats.any { it > 0 } }
        assertEquals(0, renderer.decodeFailures)

        // A restart whose stop reaches the surface's render thread only after the new binding keeps drawing.
        val surface = renderer.surfaces.single()
        val gate = CountDownLatch(1)
        // Blocks the surface's render thread until the gate opens, so the old binding's stop stays
        // queued behind the new binding.
        surface.requireHandler().post { gate.await() }
        val restarted = CountDownLatch(1)
        api.videoStreamReader.bindStream(VideoDevices.prepare(videoDevice).blockingGet()).subscribe { restarted.countDown() }
        waitFor("the restart") { restarted.count == 0L }
        gate.countDown()
        val drained = CountDownLatch(1)
        // Posted after the gate opens; once it runs, all work queued earlier on the render thread,
        // including the stale stop, has run.
        surface.requireHandler().post { drained.countDown() }
        drained.await()
        val drawn = surface.framesDrawn
        // More than two new frames after that point show that drawing resumed.
        waitFor("frames after the restart") { surface.framesDrawn > drawn + 2 }
    }

    /** J03's guards: a USB device the device filter rejects is neither listed nor opened; a connect without the system's USB grant is reported as UsbConnectionException. */
    @Test
    fun j03RejectsOtherDevicesAndReportsAMissingGrant() {
        api.addDeviceListener(listener)
        // A device with a different vendor and product from the camera; permission is granted at
        // the shadow manager, so only the device filter can keep it out.
        val storage = UsbDevice.Builder("/dev/bus/usb/001/009", 0x0781, 0x5567, 8, 6, 80, "Disk", "USB Disk", "1.00",
            arrayOf(UsbConfiguration(1, "Storage", 0x80, 100)), null, false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String) = "DISK1"
            })
        shadowOf(usbManager).addOrUpdateUsbDevice(storage, true)
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, storage))
        waitFor("the attach reported") { "attached" in events }
        // The attach still reaches listeners, but the device stays unlisted.
        assertEquals(emptyList<UsbDevice>(), api.devices)
        assertFalse(api.isConnected)

        val camera = SyntheticCamera.attach(app)
        waitFor("the camera connected") { events.any { it.startsWith("connected") } }
        SyntheticCamera.detach(app, camera)
        waitFor("the detach") { events.any { it.startsWith("detached") } }
        // Back without the grant, while a stale "granted" answer arrives.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, false)
        // The shadow grant is false while a granted reply arrives; the service must report
        // UsbConnectionException rather than connect.
        app.sendBroadcast(Intent("pl.seltavan.action.USB_PERMISSION_REQ").setPackage(app.packageName)
            .putExtra(UsbManager.EXTRA_DEVICE, camera).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        waitFor("the error reported") { "error UsbConnectionException" in events }
        assertFalse(api.isConnected)
    }
}
