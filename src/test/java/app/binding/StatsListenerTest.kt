package app.binding

import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.preference.PreferenceManager
import app.notification.NotificationQueue
import app.render.VideoStreamRenderer
import app.usb.UsbServiceApi
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import pl.seltavan.BoundUsbService
import pl.seltavan.MainActivity
import stubs.usbcamera.SyntheticCamera
import java.time.Duration

/** J26: the frame statistics line and the low-performance warning it queues. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class StatsListenerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = BoundUsbService.startOnGles31(app)
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        service.onDestroy()
    }

    // J26: with frame debugging on and the camera streaming into the window's surface, the stats label shows frames per second: the last second's, the least and the most of all seconds.
    @Test
    fun j26StatsLabelCountsStreamedFrames() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_debug_frames", true).commit()
        val device = SyntheticCamera.attach(app)
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(UsbManager.EXTRA_DEVICE, device)).setup()
        val activity = controller!!.get()
        BoundUsbService.giveWindowSurface(activity.binding.surfaceView)
        val renderer = (service.onBind(Intent()) as UsbServiceApi).videoStreamReader as VideoStreamRenderer
        val drawn = { renderer.surfaces.firstOrNull()?.framesDrawn ?: 0L }
        val counted = Regex("""^[1-9]\d*/""")
        val deadline = System.currentTimeMillis() + 15_000
        // The clock's seconds pass faster than the camera's here, so each holds a few of its frames.
        while (!counted.containsMatchIn(activity.binding.statsLabel.text) || drawn() < 60) {
            check(System.currentTimeMillis() < deadline) { "no frames counted: '${activity.binding.statsLabel.text}'" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }
        val (rendered, least, most) = Regex("""^(\d+)/(\d+) fps, max (\d+), skipped \d+%""").find(activity.binding.statsLabel.text)!!.destructured.toList().map { it.toInt() }
        assertTrue("${activity.binding.statsLabel.text} after ${drawn()} frames", least in 1..rendered && rendered <= most && rendered < drawn() / 2)
    }

    // J26: any skipped frame queues the low-performance warning (1) for ten seconds; a clean second queues nothing.
    @Test
    fun j26SkippedFramesQueueTheLowPerformanceWarning() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val listener = controller!!.get().helper
        // The queue is one object for the process: drop what earlier tests queued or blacklisted.
        NotificationQueue.blacklist.remove(1)
        NotificationQueue.remove(1)
        listener.onVideoMode(30, 30, 30, 0, 0.0)
        assertFalse(NotificationQueue.Message(1) in NotificationQueue.messages)
        listener.onVideoMode(27, 30, 30, 3, 0.0)
        assertTrue(NotificationQueue.Message(1) in NotificationQueue.messages)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertFalse(NotificationQueue.Message(1) in NotificationQueue.messages)
    }
}
