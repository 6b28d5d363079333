/*
 * Tests that PlaceholderTuning toggles flip bits in the stored device config, and that a
 * VideoStreamRenderer bound to the same device picks up the flags and rotates its surfaces by
 * them. Horizontal is bit 1 and vertical is bit 2.
 */
package tuning

import android.graphics.SurfaceTexture
import android.view.Surface
import app.render.VideoStreamRenderer
import app.ui.binding.UsbSession
import app.video.VideoDevices
import app.uvc.loadConfig
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.seltavan.R
import pl.seltavan.jni.USBContext
import stubs.usbcamera.SyntheticCamera

@RunWith(RobolectricTestRunner::class)
class PlaceholderTuningTest {
    private val app = RuntimeEnvironment.getApplication()


    /** J14: the flip pages toggle their bit in DeviceConfig.flipImage; the renderer turns its surfaces by it. */
    @Test
    fun j14FlipIsStoredAndAppliedByTheRenderer() {
        val session = UsbSession(app, USBContext())
        val device = session.connect(SyntheticCamera.attach(app))
        val renderer = VideoStreamRenderer(app)
        try {
            renderer.bindStream(VideoDevices.prepare(device).blockingGet()).blockingAwait()
            // Each call re-reads the stored config on the IO scheduler and blocks for it, so
            // polling sees later writes.
            val stored = { device.loadConfig().subscribeOn(Schedulers.io()).blockingGet().flipImage }

            PlaceholderTuning(device, 1, R.drawable.ic_baseline_flip_24, R.string.horizontal_flip).onStart()
            waitFor("horizontal flip stored and seen") { stored() == 1 && renderer.flipFlags == 1 }
            PlaceholderTuning(device, 2, R.drawable.ic_flip_v, R.string.vertical_flip).onStart()
            // Bit 2 joins bit 1: 1 | 2 = 3.
            waitFor("vertical flip added") { stored() == 3 && renderer.flipFlags == 3 }

            renderer.addSurface(Surface(SurfaceTexture(0)), 1)
            waitFor("surface added") { renderer.surfaces.isNotEmpty() }
            // The viewport is kept so the later check shows the surface already on screen being
            // changed, not a new one.
            val viewport = renderer.surfaces.single().transform.viewport
            assertEquals(180f, viewport.rotationX)
            assertEquals(180f, viewport.rotationY)

            // a second tap on horizontal flip takes it off again, also on the surface already shown
            PlaceholderTuning(device, 1, R.drawable.ic_baseline_flip_24, R.string.horizontal_flip).onStart()
            // A second horizontal tap toggles bit 1 off, so 3 becomes 2; the viewport's rotationY
            // returns to 0 while rotationX, from the vertical flip, stays 180.
            waitFor("horizontal flip removed") { stored() == 2 && renderer.flipFlags == 2 }
            waitFor("the shown surface turned back") { viewport.rotationY == 0f }
            assertEquals(180f, viewport.rotationX)
        } finally {
            renderer.release()
            session.disconnect()
        }
    }
}
