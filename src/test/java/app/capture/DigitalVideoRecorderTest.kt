package app.capture

import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.Surface
import app.camera.settings.VideoCodec
import app.usb.AudioRouter
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import pl.seltavan.dvr.NoFreeSpaceException
import stubs.media.MediaStoreStandIn
import stubs.media.PhoneEncoders
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DigitalVideoRecorderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private val listener = object : Session.EventListener {
        override fun onError(throwable: Throwable) {
            events.add("error $throwable")
        }

        override fun onSurfaceCreated(session: Session, surface: Surface?) {
            events.add("surface created")
        }

        override fun openAudioSource(fd: ParcelFileDescriptor): Flowable<AudioRouter.StreamHandle> = Flowable.never()

        override fun onSurfaceDestroyed(session: Session, surface: Surface?) {
            events.add("surface destroyed")
        }
    }

    /** J06 (capture part): a recording is an MP4 through MediaStore, published when it stops. */
    @Test
    fun j06_recordingIsPublishedAsMp4() = runBlocking {
        val volume = MediaStoreStandIn.install(app)
        PhoneEncoders.install()
        val dvr = DigitalVideoRecorder(app, VideoCodec.H264, 640, 480, 333333, 0, false,
            StoragePath(volume, "DCIM/NextCamera"), "NextCamera_20260101_120000", listener)

        withContext(dvr.handler.asCoroutineDispatcher()) { dvr.prepare() }
        dvr.stop()
        dvr.finish()

        assertEquals(listOf("surface created", "surface destroyed"), events)
        val uri = dvr.getOutputUris().single()
        assertTrue(File(volume, "DCIM/NextCamera/NextCamera_20260101_120000.mp4").isFile)
        app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.IS_PENDING), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(0, it.getInt(0))
        }
    }

    /** Below 50 MiB of free space no segment is started. */
    @Test
    fun noFreeSpace() {
        val volume = MediaStoreStandIn.install(app)
        ShadowStatFs.registerStats(volume, 2 shl 20, 2560, 2560) // 10 MiB free
        PhoneEncoders.install()
        val dvr = DigitalVideoRecorder(app, VideoCodec.H264, 640, 480, 333333, 0, false,
            StoragePath(volume, "DCIM/NextCamera"), "NextCamera_20260101_120000", listener)

        assertThrows(NoFreeSpaceException::class.java) { runBlocking { dvr.prepare() } }
        assertTrue(events.isEmpty())
        assertFalse(File(volume, "DCIM/NextCamera/NextCamera_20260101_120000.mp4").exists())
    }
}
