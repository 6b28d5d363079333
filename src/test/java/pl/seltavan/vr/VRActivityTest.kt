package pl.seltavan.vr

import android.content.Intent
import android.graphics.Bitmap
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.render.VideoStreamRenderer
import app.usb.CaptureListener
import app.usb.UsbServiceApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.seltavan.BoundUsbService
import pl.seltavan.R
import stubs.usbcamera.SyntheticCamera
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class VRActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = BoundUsbService.start(app)
    private val api = service.onBind(Intent()) as UsbServiceApi
    private val recordings = CopyOnWriteArrayList<String>()

    init {
        api.addListener(object : CaptureListener {
            override fun onStarted(service: UsbServiceApi) { recordings.add("started") }
            override fun onFailed(service: UsbServiceApi, error: Throwable) { recordings.add("failed") }
            override fun onFilesReady(service: UsbServiceApi, files: List<Uri>) { recordings.add("stopped") }
            override fun onImageSaved(uri: Uri, bitmap: Bitmap) {}
        })
    }

    @After
    fun tearDown() {
        service.onDestroy()
    }

    /** Runs the main thread (the VR frame loop among it) until the condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }

    /**
     * J39: the camera plays on the screen node, the dashboard's record button asks the service to
     * record, the battery label follows the battery, a double tap recentres, Back leaves.
     */
    @Test
    fun j39WatchTheCameraInVr() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_vr_mode", "fixed").commit()
        SyntheticCamera.attach(app)
        val activity = Robolectric.buildActivity(VRActivity::class.java).setup().get()

        // The screen's SurfaceTexture surface is the main surface of the stream renderer and gets frames.
        val renderer = api.videoStreamReader as VideoStreamRenderer
        waitFor("frames on the VR screen") { renderer.surfaces.any { it.stream != null && it.framesDrawn > 0 } }
        val rig = activity.main.sxrContext.mainScene.mainCameraRig
        val screen = rig.children[0] // fixed mode: the screen follows the head
        assertEquals(1f / 640, screen.renderData.material.getFloat("texelWidth"), 1e-7f)

        // The record button starts a recording in the service (the recorder's own result is J06's).
        activity.findViewById<View>(R.id.recordBtn).performClick()
        waitFor("a recording") { recordings.isNotEmpty() }

        // The battery label follows the battery broadcast.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("45%", activity.findViewById<TextView>(R.id.batteryView).text.toString())

        // A double tap on the touchpad recentres the camera rig.
        rig.transform.setPosition(1f, 2f, 3f)
        val t = SystemClock.uptimeMillis()
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50,
                MotionEvent.ACTION_DOWN to t + 150, MotionEvent.ACTION_UP to t + 200)) {
            activity.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 100f, 100f, 0))
        }
        assertEquals(0f, rig.transform.positionZ, 0f)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** J39: a camera that is attached but not open when VR starts is asked for and plays. */
    @Test
    fun j39AttachedCameraIsOpenedOnStart() {
        SyntheticCamera.attach(app)
        waitFor("the camera opened") { api.videoDevices.isPresent }
        api.disconnect()
        waitFor("the camera closed") { !api.videoDevices.isPresent }

        Robolectric.buildActivity(VRActivity::class.java).setup()
        val renderer = api.videoStreamReader as VideoStreamRenderer
        waitFor("frames on the VR screen") { renderer.surfaces.any { it.stream != null && it.framesDrawn > 0 } }
    }

    /** J39: VR opened by the attach intent while the camera is already open plays it, and the status says so. */
    @Test
    fun j39AttachIntentWithTheCameraOpenPlays() {
        val camera = SyntheticCamera.attach(app)
        waitFor("the camera opened") { api.videoDevices.isPresent }

        val activity = Robolectric.buildActivity(VRActivity::class.java, Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            .putExtra(UsbManager.EXTRA_DEVICE, camera)).setup().get()
        val renderer = api.videoStreamReader as VideoStreamRenderer
        waitFor("frames on the VR screen") { renderer.surfaces.any { it.stream != null && it.framesDrawn > 0 } }
        assertEquals(app.getString(R.string.app_name), activity.findViewById<TextView>(R.id.toastView).text.toString())
    }
}
