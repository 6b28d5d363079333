package app.capture

import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.os.Looper
import android.provider.MediaStore
import android.view.Surface
import app.render.VideoStreamRenderer
import app.ui.binding.UsbSession
import app.video.VideoDevices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.seltavan.jni.USBContext
import stubs.media.MediaStoreStandIn
import stubs.usbcamera.SyntheticCamera
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StillCaptureTest {
    private val app = RuntimeEnvironment.getApplication()
    private val session = UsbSession(app, USBContext())
    private val renderer = VideoStreamRenderer(app)

    @After
    fun tearDown() {
        renderer.release()
        session.disconnect()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** J05 (capture part, as getThumbnail joins it): the renderer's next frame becomes a JPEG in MediaStore. */
    @Test
    fun j05_stillOfTheStreamIsSavedAsJpegThroughMediaStore() {
        val volume = MediaStoreStandIn.install(app)
        val device = session.connect(SyntheticCamera.attach(app))
        renderer.bindStream(VideoDevices.prepare(device).blockingGet()).blockingAwait()
        val target = OutputTarget.create(app, StoragePath(volume, "DCIM/NextCamera"), "NextCamera_20260101_120000.jpg",
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)

        renderer.addSurface(Surface(SurfaceTexture(false)), 1) // the preview starts the stream
        waitFor { device.streams.isNotEmpty() }

        val still = StillCapture.createCapture(device, target)
        renderer.addSurface(still.surface, 2)
        val result = still.imageFlow.doFinally { renderer.removeSurface(still.surface) }.test()
        waitFor { result.values().isNotEmpty() }

        val (uri, bitmap) = result.values().single()
        assertEquals(target.uri, uri)
        assertEquals(device.streams[0].width, bitmap.width)
        val file = File(volume, "DCIM/NextCamera/NextCamera_20260101_120000.jpg")
        assertEquals(bitmap.width, BitmapFactory.decodeFile(file.path).width)
        app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.IS_PENDING), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(0))
        }
    }
}
