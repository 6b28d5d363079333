package pl.seltavan.usb

import android.Manifest
import android.app.Notification
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.Surface
import androidx.preference.PreferenceManager
import app.usb.CaptureListener
import app.usb.UsbServiceApi
import app.video.VideoDevices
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
import org.robolectric.shadows.ShadowStatFs
import stubs.media.MediaStoreStandIn
import stubs.media.PhoneEncoders
import stubs.usbcamera.SyntheticCamera
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** Photos and videos through UsbService on the stand-in camera (issue 6). */
@RunWith(RobolectricTestRunner::class)
class CaptureJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val volume = MediaStoreStandIn.install(app).also { PhoneEncoders.install() }
    private val service = Robolectric.buildService(UsbService::class.java).create()
    private val api = service.get().onBind(Intent()) as UsbServiceApi
    private val events = CopyOnWriteArrayList<String>()
    private val files = CopyOnWriteArrayList<Uri>()

    private val listener = object : CaptureListener {
        override fun onFailed(service: UsbServiceApi, error: Throwable) {
            events.add("failed $error")
        }

        override fun onFilesReady(service: UsbServiceApi, files: List<Uri>) {
            events.add("files ready")
            this@CaptureJobsTest.files.addAll(files)
        }

        override fun onImageSaved(uri: Uri, bitmap: Bitmap) {
            events.add("image saved")
        }

        override fun onStarted(service: UsbServiceApi) {
            events.add("started")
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

    /** Connects the camera, binds its configured stream and shows its preview, as the main screen does. */
    private fun preview() {
        api.addListener(listener)
        SyntheticCamera.attach(app)
        waitFor("the camera connected") { api.isConnected }
        api.videoStreamReader.bindStream(VideoDevices.prepare(api.videoDevices.get()).blockingGet()).blockingAwait()
        api.videoStreamReader.addSurface(Surface(SurfaceTexture(false)), 1)
        waitFor("the stream") { api.videoDevices.get().streams.isNotEmpty() }
    }

    /** The capture's file, by the name the code gives it, below the volume and the preference's folder. */
    private fun savedFile(folder: String, extension: String): File {
        val uri = files.last()
        val name = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("published", 0, it.getInt(1))
            it.getString(0)
        }
        assertTrue(name, name.matches(Regex("NextCamera_\\d{8}_\\d{6}\\.$extension")))
        return File(File(volume, folder), name).also { assertTrue("$it", it.length() > 0 || extension == "mp4" && it.isFile) }
    }

    private val foreground: Notification?
        get() = shadowOf(service.get()).lastForegroundNotification.takeIf { !shadowOf(service.get()).isForegroundStopped }

    /** J05: a photo is a JPEG in pref_relative_photo_path, through MediaStore. */
    @Test
    fun j05_takePhoto() {
        prefs.edit().putString("pref_relative_photo_path", "DCIM/Photos").apply()
        preview()

        api.getThumbnail(null)
        waitFor("the photo") { "files ready" in events }
        savedFile("DCIM/Photos", "jpg")
    }

    /** J09 (service part): another app's EXTRA_OUTPUT gets the JPEG, and the thumbnail comes back. */
    @Test
    fun j09_photoForAnotherApp() {
        val output = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "their_photo.jpg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/TheirApp")
        })!!
        preview()

        val (uri, thumbnail) = api.getThumbnail(output).test().apply { waitFor("the photo") { values().isNotEmpty() } }.values().single()
        assertEquals(output, uri)
        assertEquals(api.videoDevices.get().streams[0].width, thumbnail.width)
        assertTrue(BitmapFactory.decodeFile(File(volume, "Pictures/TheirApp/their_photo.jpg").path) != null)
    }

    /** J06: a recording is an MP4 in pref_relative_video_path; the service is in the foreground with a Stop action meanwhile. */
    @Test
    fun j06_recordVideo() {
        prefs.edit().putString("pref_relative_video_path", "Movies/Clips").apply()
        preview()

        // A second press while the first recorder is still preparing starts no second recorder.
        api.startRecording()
        api.startRecording()
        waitFor("the recording") { "started" in events }
        assertTrue(api.isRunning)
        assertEquals(app.getString(pl.seltavan.R.string.stop), foreground!!.actions.single().title)

        api.stop()
        waitFor("the files") { "files ready" in events }
        assertEquals(events.toString(), 1, events.count { it == "started" })
        assertFalse(api.isRunning)
        assertEquals(null, foreground)
        savedFile("Movies/Clips", "mp4")
    }

    /** J06 with pref_record_audio_enabled: the camera's microphone (48 kHz stereo) is recorded beside the video. */
    @Test
    fun j06_recordVideoWithAudio() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        prefs.edit().putBoolean("pref_record_audio_enabled", true).putBoolean("pref_secondary_audio_enabled", true).apply()
        preview()

        api.startRecording()
        waitFor("the recording") { "started" in events }
        Thread.sleep(300)
        api.stop()
        waitFor("the files") { "files ready" in events }
        assertFalse(events.toString(), events.any { it.startsWith("failed") })
        // The muxer starts only once the audio track is added too, and only the engine's PCM, copied by the stand-in encoder, fills it.
        assertTrue(savedFile("DCIM/nExt Camera", "mp4").length() > 0)
        assertEquals("the recording's microphone stream is stopped", 0, api.audioController.audioEngine.streamCounts.size())
    }

    /** J07: the notification's Stop action ends the recording. */
    @Test
    fun j07_stopFromTheNotification() {
        preview()
        api.startRecording()
        waitFor("the recording") { "started" in events }

        foreground!!.actions.single().actionIntent.send()
        waitFor("the files") { "files ready" in events }
        assertFalse(api.isRunning)
        savedFile(prefs.getString("pref_relative_video_path", null) ?: "DCIM/nExt Camera", "mp4")
    }

    /** J08: the camera's button takes a photo in photo mode; in video mode it starts and then stops a recording. */
    @Test
    fun j08_snapshotButton() {
        preview()
        prefs.edit().putString("pref_rec_mode", "still").apply()
        SyntheticCamera.pressButton()
        waitFor("the photo") { "files ready" in events }
        savedFile("DCIM/nExt Camera", "jpg")

        prefs.edit().putString("pref_rec_mode", "video").apply()
        SyntheticCamera.pressButton()
        waitFor("the recording") { "started" in events }
        SyntheticCamera.pressButton()
        waitFor("the video") { events.count { it == "files ready" } == 2 }
        savedFile("DCIM/nExt Camera", "mp4")
    }

    /** J20/J28: with picture-in-picture on, a connected camera's stream starts a recording only when pref_record_auto is on. */
    @Test
    fun j20_recordOnConnectFollowsTheSetting() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        prefs.edit().putBoolean("pref_picture_in_picture", true).commit()
        preview()
        val quiet = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < quiet) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertFalse(events.toString(), "started" in events)

        prefs.edit().putBoolean("pref_record_auto", true).commit()
        SyntheticCamera.detach(app, api.devices.single())
        waitFor("the detach") { !api.isConnected }
        SyntheticCamera.attach(app)
        waitFor("the camera connected again") { api.isConnected }
        // Not blocking the main thread, where the stream's start begins the recording.
        api.videoStreamReader.bindStream(VideoDevices.prepare(api.videoDevices.get()).blockingGet()).subscribe()
        waitFor("the recording") { "started" in events }
    }

    /** Below 50 MiB of free space no recording starts: the listeners get the failure (the error dialog's cue). */
    @Test
    fun recordingWithoutFreeSpaceFails() {
        ShadowStatFs.registerStats(volume, 2 shl 20, 2560, 2560) // 10 MiB free
        preview()

        api.startRecording()
        waitFor("the failure") { events.any { it.startsWith("failed") } }
        assertTrue(events.toString(), events.single { it.startsWith("failed") }.contains("NoFreeSpaceException"))
        assertFalse(api.isRunning)
        assertFalse("started" in events)
        assertEquals(null, foreground)
    }
}
