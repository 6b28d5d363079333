package app.render

import android.app.Application
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Surface
import androidx.room.Room
import app.camera.settings.DeviceConfig
import app.ui.binding.UsbSession
import app.usb.VideoStreamReader
import app.video.VideoDevices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.FrameBuffer
import pl.seltavan.jni.ImageDecodeException
import pl.seltavan.jni.USBContext
import pl.seltavan.jni.VideoDevice
import stubs.usbcamera.SyntheticCamera
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoStreamRendererTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var session: UsbSession
    private lateinit var renderer: VideoStreamRenderer
    private lateinit var videoDevice: VideoDevice

    @Before
    fun setUp() {
        ConfigDatabase.instance = Room.inMemoryDatabaseBuilder(app, ConfigDatabase::class.java).allowMainThreadQueries().build()
        session = UsbSession(app, USBContext())
        renderer = VideoStreamRenderer(app)
    }

    @After
    fun tearDown() {
        renderer.release()
        session.disconnect()
        ConfigDatabase.instance.close()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun storedConfig() = ConfigDatabase.instance.configs().observeFrames(videoDevice.vendorId, videoDevice.productId).blockingGet()

    /** Connects the synthetic camera, stores its DeviceConfig row and binds the stream that row selects. */
    private fun bindConfiguredStream(selectedVideoConfig: Int) = run {
        videoDevice = session.connect(SyntheticCamera.attach(app))
        ConfigDatabase.instance.configs().setState(DeviceConfig(videoDevice.vendorId, videoDevice.productId).apply { this.selectedVideoConfig = selectedVideoConfig })
        VideoDevices.prepare(videoDevice).blockingGet().also { renderer.bindStream(it).blockingAwait() }
    }

    /** J04: the stream comes from the DeviceConfig row (MJPEG 1280x720) and its frames are decoded and drawn on the main surface. */
    @Test
    fun j04ConfiguredStreamIsDecodedAndDrawnOnTheSurface() {
        val stream = bindConfiguredStream(0x0202)
        assertEquals(ColorFormat.MJPEG, stream.colorFormat2)
        assertEquals(1280, stream.width)
        assertTrue(renderer.frameDecoder is VideoStreamRenderer.JpegFrameRenderer)

        renderer.addSurface(Surface(SurfaceTexture(0)), 1)

        waitFor("frames drawn on the surface") { (renderer.surfaces.firstOrNull()?.framesDrawn ?: 0) >= 3 }
        assertTrue(renderer.surfaces.single() is SurfaceRenderer)
        assertTrue(renderer.frameClock.frameCount >= 3)
        assertEquals(0, renderer.decodeFailures)
    }

    /** J40: more than 150 MJPEG frames in a row that do not decode switch to the software decoder, stored in DeviceConfig, and are reported. */
    @Test
    fun j40RepeatedDecodeFailuresSwitchToSoftwareDecoderAndPersistIt() {
        val errors = CopyOnWriteArrayList<Throwable>()
        renderer.errorHandler = object : VideoStreamReader.ErrorHandler {
            override fun onError(throwable: Throwable) {
                errors.add(throwable)
            }
        }
        bindConfiguredStream(0x0201)
        assertTrue(renderer.frameDecoder is VideoStreamRenderer.JpegFrameRenderer)
        val undecodable = FrameBuffer()

        repeat(150) { renderer.onFrameUpdate(undecodable, 1000, it, false) }
        assertTrue(renderer.frameDecoder is VideoStreamRenderer.JpegFrameRenderer)
        renderer.onFrameUpdate(undecodable, 1000, 150, false)

        assertTrue(renderer.frameDecoder is VideoStreamRenderer.BitmapFrameRenderer)
        waitFor("the software decoder stored in DeviceConfig") { storedConfig().mjpegOptions and 1 == 1 }
        waitFor("the decode error reported") { errors.any { it is ImageDecodeException } }
    }
}
