package pl.seltavan

import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.usb.UsbManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.preference.PreferenceManager
import app.render.VideoStreamRenderer
import app.usb.UsbServiceApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import stubs.usbcamera.SyntheticCamera

/** Touch on the phone's main screen with the synthetic camera streaming, through the real service. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MainActivityGesturesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = BoundUsbService.startOnGles31(app)
    private val api = service.onBind(Intent()) as UsbServiceApi
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        service.onDestroy()
        System.clearProperty("robolectric.createActivityContexts")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
    }

    /** Starts MainActivity with the camera attached and gives the preview its window surface, as the window system does. */
    private fun startStreaming(): MainActivity {
        val device = SyntheticCamera.attach(app)
        controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(UsbManager.EXTRA_DEVICE, device)).setup()
        idle()
        val activity = controller!!.get()
        waitFor("the camera connected") { activity.binding.surfaceView.visibility == View.VISIBLE }
        BoundUsbService.giveWindowSurface(activity.binding.surfaceView)
        val reader = api.videoStreamReader as VideoStreamRenderer
        waitFor("the preview rendering") { reader.getGlSurface()?.transform?.viewport?.let { it.viewWidth > 0 && it.halfWidth > 0 } == true }
        return activity
    }

    private fun event(down: Long, time: Long, action: Int, vararg xy: Float): MotionEvent {
        val n = xy.size / 2
        val properties = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1]; pressure = 1f; size = 1f } }
        return MotionEvent.obtain(down, time, action, n, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    /** Two fingers about (540, 960) from half-span [from] to [to] in 40 moves; returns the last event time. */
    private fun pinch(activity: MainActivity, start: Long, from: Float, to: Float, beforeUp: () -> Unit = {}): Long {
        var t = start
        val pointer = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        activity.onTouchEvent(event(start, t, MotionEvent.ACTION_DOWN, 540f - from, 960f))
        activity.onTouchEvent(event(start, t, MotionEvent.ACTION_POINTER_DOWN or pointer, 540f - from, 960f, 540f + from, 960f))
        var half = from
        for (i in 1..40) {
            t += 10
            half = from + (to - from) * i / 40
            activity.onTouchEvent(event(start, t, MotionEvent.ACTION_MOVE, 540f - half, 960f, 540f + half, 960f))
        }
        beforeUp()
        activity.onTouchEvent(event(start, t, MotionEvent.ACTION_POINTER_UP or pointer, 540f - half, 960f, 540f + half, 960f))
        activity.onTouchEvent(event(start, t, MotionEvent.ACTION_UP, 540f - half, 960f))
        return t
    }

    // J18: pinch on the preview zooms, a drag pans the zoomed picture, a double tap resumes
    // (scale back to 1) and another pauses (scale to the content's fit); pinching in stops at 0.8.
    @Test
    fun j18PinchZoomsDragPansAndDoubleTapResumesAndPauses() {
        val activity = startStreaming()
        val reader = api.videoStreamReader as VideoStreamRenderer
        val transform = reader.getGlSurface()!!.transform
        var t = SystemClock.uptimeMillis()

        // Pinch: two fingers spread symmetrically about (540, 960), so the focus stays put.
        t = pinch(activity, t, 200f, 520f)
        assertTrue("zoomed: ${reader.getScale()}", reader.getScale() > 1f)
        // The zoom springs settle before the next gesture.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        // Drag: one finger to the left pans the picture.
        t += 500
        val drag = t
        activity.onTouchEvent(event(drag, t, MotionEvent.ACTION_DOWN, 700f, 960f))
        for (i in 1..5) {
            t += 20
            activity.onTouchEvent(event(drag, t, MotionEvent.ACTION_MOVE, 700f - 40 * i, 960f))
        }
        activity.onTouchEvent(event(drag, t, MotionEvent.ACTION_UP, 500f, 960f))
        assertTrue("panned: ${transform.offset}", transform.offset.x > 0f)
        idle()

        fun doubleTap() {
            t += 1000
            activity.onTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 540f, 960f))
            activity.onTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, 540f, 960f))
            activity.onTouchEvent(event(t + 150, t + 150, MotionEvent.ACTION_DOWN, 540f, 960f))
            activity.onTouchEvent(event(t + 150, t + 200, MotionEvent.ACTION_UP, 540f, 960f))
            idle()
        }
        doubleTap()
        assertEquals(1f, reader.getScale())
        doubleTap()
        val viewport = transform.viewport
        assertEquals(maxOf(viewport.halfWidth * 2 / viewport.viewWidth, viewport.halfHeight * 2 / viewport.viewHeight), reader.getScale())
        assertNotEquals(1f, reader.getScale())

        // Pinching in shrinks to no less than 0.8, and the end of the pinch snaps back to 1.
        pinch(activity, t + 1000, 500f, 250f) { assertEquals(0.8f, reader.getScale()) }
        assertEquals(1f, reader.getScale())
    }

    // J19: the screen lock stores the current orientation and the next start applies it again.
    @Test
    fun j19ScreenLockStoresTheOrientationAndOnCreateReappliesIt() {
        // Robolectric attaches activities to the application's context, which has no display
        // (Activity.getDisplay throws), unless asked for real activity contexts as the system makes.
        System.setProperty("robolectric.createActivityContexts", "true")
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        idle()
        val activity = controller!!.get()
        val lock = activity.findViewById<android.widget.CompoundButton>(R.id.screenLockBtn)
        lock.isChecked = true
        activity.onLockScreenClicked(lock)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, prefs.getInt("pref_screen_orientation", -99))
        controller!!.pause().stop().destroy()
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller!!.get().requestedOrientation)
    }
}
