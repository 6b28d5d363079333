package app.capture

import android.graphics.BitmapFactory
import android.provider.MediaStore
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.app.Application
import pl.seltavan.jni.FrameBuffer
import pl.seltavan.jni.UVCContext
import pl.seltavan.jni.VideoDevice
import pl.seltavan.jni.VideoFrameListener
import pl.seltavan.jni.VideoStream
import stubs.media.MediaStoreStandIn
import stubs.usbcamera.SyntheticCamera
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StillCaptureTest {
    private val app = RuntimeEnvironment.getApplication()

    /** J05 (capture part): the next frame of the running stream becomes a JPEG in MediaStore. */
    @Test
    fun j05_stillOfTheRunningStreamIsSavedAsJpegThroughMediaStore() {
        val volume = MediaStoreStandIn.install(app)
        val device = VideoDevice(UVCContext(0), 3, 0, SyntheticCamera.attach(app))
        val frame = device.formats!![0].defaultFrame
        VideoStream(device, frame, 333333).start(object : VideoFrameListener {
            override fun onFrameUpdate(frame: FrameBuffer, width: Int, height: Int, shouldSwitch: Boolean) = Unit
            override fun onStreamStop(exit_code: Int) = Unit
            override fun onStreamStart() = Unit
        })
        val storagePath = StoragePath(volume, "DCIM/NextCamera")
        val target = OutputTarget.create(app, storagePath, "NextCamera_20260101_120000.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)

        val still = StillCapture.createCapture(device, target)
        val result = still.imageFlow.subscribeOn(Schedulers.io()).test()
        // the renderer draws frames into the capture's surface until one is taken
        while (!result.await(20, TimeUnit.MILLISECONDS)) {
            still.surface.unlockCanvasAndPost(still.surface.lockCanvas(null))
        }

        val (uri, bitmap) = result.values().single()
        assertEquals(target.uri, uri)
        assertEquals(640, bitmap.width)
        val file = File(volume, "DCIM/NextCamera/NextCamera_20260101_120000.jpg")
        assertEquals(640, BitmapFactory.decodeFile(file.path).width)
        app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.IS_PENDING), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(0))
        }
    }
}
