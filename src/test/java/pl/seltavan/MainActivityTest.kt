package pl.seltavan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.camera.settings.DeviceConfig
import app.capture.MediaStoreUtils
import app.feedback.VrSettingsFragment
import app.lut.MetaLut
import app.notification.NotificationQueue
import app.render.QuadRenderer
import app.render.SurfaceRenderer
import app.render.VideoStreamRenderer
import app.usb.UsbDeviceError
import app.usb.UsbServiceApi
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import pl.seltavan.config.ConfigDatabase
import stubs.media.MediaStoreStandIn
import stubs.media.PhoneEncoders
import stubs.usbcamera.SyntheticCamera

/** The phone's main screen through the real service, as the app binds it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val service = BoundUsbService.startOnGles31(app)
    private val api = service.onBind(Intent()) as UsbServiceApi
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        service.onDestroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return controller!!.get()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            idle()
            Thread.sleep(10)
        }
    }

    private fun startConnected(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        val device = SyntheticCamera.attach(app)
        val activity = start(intent.putExtra(UsbManager.EXTRA_DEVICE, device))
        waitFor("the camera connected") { activity.binding.surfaceView.visibility == View.VISIBLE }
        return activity
    }

    // Issue 4: with no camera the screen asks for one.
    @Test
    fun startsWithNoCameraAndShowsItsLabel() {
        val activity = start()
        assertEquals(View.VISIBLE, activity.binding.noCameraLabel.visibility)
        assertEquals(app.getString(R.string.plug_in_camera), activity.binding.noCameraLabel.text.toString())
        assertEquals(View.GONE, activity.binding.surfaceView.visibility)
        assertEquals(View.GONE, activity.binding.statsLabel.visibility)
    }

    // J10 + J05: modeBtn switches pref_rec_mode to still, then recordBtn leaves a JPEG in MediaStore.
    @Test
    fun j10ModeButtonThenJ05ShutterSavesAJpeg() {
        MediaStoreStandIn.install(app)
        val activity = startConnected()
        // The window system's part: the preview SurfaceView gets its surface, and the stream starts.
        BoundUsbService.giveWindowSurface(activity.binding.surfaceView)
        waitFor("the stream") { api.videoDevices.get().streams.isNotEmpty() }
        val controls = activity.overlayFragment.controls!!
        controls.modeBtn.performClick()
        assertEquals("still", prefs.getString("pref_rec_mode", null))
        controls.recordBtn.performClick()
        waitFor("the published JPEG") {
            MediaStoreUtils.findLatestUri(app)?.let { uri ->
                app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING), null, null, null)!!
                    .use { it.moveToFirst() && it.getString(0).endsWith(".jpg") && it.getInt(1) == 0 }
            } == true
        }
    }

    // J38: vrBtn shows only on a VR device, and opens the VR options there.
    @Test
    fun j38VrButtonOnVrDevicesOpensTheVrOptions() {
        assertEquals(View.GONE, start().overlayFragment.controls!!.vrBtn.visibility)
        controller!!.pause().stop().destroy()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE, true)
        val activity = start()
        val vrBtn = activity.overlayFragment.controls!!.vrBtn
        assertEquals(View.VISIBLE, vrBtn.visibility)
        vrBtn.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("VROptionsDialogFragment") is VrSettingsFragment)
    }

    // J09: opened for another app's ACTION_IMAGE_CAPTURE, the controls are locked to photos and
    // the shot is the answer.
    @Test
    fun j09ImageCaptureIsAnsweredWithThePhoto() {
        MediaStoreStandIn.install(app)
        val activity = startConnected(Intent(MediaStore.ACTION_IMAGE_CAPTURE).setClass(app, MainActivity::class.java))
        BoundUsbService.giveWindowSurface(activity.binding.surfaceView)
        waitFor("the stream") { api.videoDevices.get().streams.isNotEmpty() }
        val controls = activity.overlayFragment.controls!!
        assertFalse(controls.modeBtn.isEnabled)
        assertEquals(View.GONE, controls.galleryBtn.visibility)
        controls.recordBtn.performClick()
        waitFor("the answer") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    // J20: picture-in-picture hides the overlay, leaving it shows it again.
    @Test
    fun j20PictureInPictureHidesAndShowsTheOverlay() {
        val activity = start()
        activity.onPictureInPictureModeChanged(true, Configuration())
        idle()
        assertTrue(activity.overlayFragment.isHidden)
        activity.onPictureInPictureModeChanged(false, Configuration())
        idle()
        assertFalse(activity.overlayFragment.isHidden)
    }

    // J15: the overlay menu's lock hides the controls and gestures are ignored until unlocked.
    @Test
    fun j15LockTouchHidesControlsAndIgnoresTaps() {
        val activity = start()
        val overlay = activity.overlayFragment
        val menu = org.robolectric.fakes.RoboMenu(activity)
        activity.menuInflater.inflate(R.menu.overlay_menu, menu)
        overlay.onContextItemSelected(menu.findItem(R.id.lockTouchItem))
        idle()
        assertTrue(overlay.isLocked)
        assertEquals(3, overlay.sceneState)
        tap(activity)
        assertEquals(3, overlay.sceneState)
        overlay.onContextItemSelected(menu.findItem(R.id.lockTouchItem))
        assertFalse(overlay.isLocked)
    }

    private fun tap(activity: MainActivity) {
        val t = SystemClock.uptimeMillis()
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 500f, 0))
        activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 500f, 500f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
    }

    // J18 (tap): a tap on the preview hides the controls, another shows them again.
    @Test
    fun j18TapTogglesTheControls() {
        val activity = start()
        tap(activity)
        assertEquals(3, activity.overlayFragment.sceneState)
        tap(activity)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        assertEquals(1, activity.overlayFragment.sceneState)
    }

    // J40 on the screen: the decoder's ImageDecodeException queues warning 4, shown by the warning
    // button, and no error report.
    @Test
    fun j40DecodeErrorQueuesWarningFour() {
        val activity = start()
        activity.onUsbDeviceError(api, UsbDeviceError(null, pl.seltavan.jni.ImageDecodeException()))
        idle()
        assertEquals(listOf(NotificationQueue.Message(4)), NotificationQueue.messages.toList())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.warningBtn).visibility)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("ErrorReport"))
    }

    // J03 on the screen: with pref_detach_action exit_app, unplugging the camera closes the screen.
    @Test
    fun j03DetachWithExitAppClosesTheScreen() {
        prefs.edit().putString("pref_detach_action", "exit_app").commit()
        val activity = startConnected()
        SyntheticCamera.detach(app, api.devices.single())
        waitFor("the screen closed") { activity.isFinishing }
    }

    // J21: a queued warning shows the warning button; its dialog's "don't show again" blacklists it.
    @Test
    fun j21WarningButtonShowsTheWarningAndBlacklistsIt() {
        val activity = start()
        NotificationQueue.enqueue(1)
        idle()
        val button = activity.findViewById<View>(R.id.warningBtn)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("WarningDialogFragment") as androidx.fragment.app.DialogFragment
        val shown = dialog.requireDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.low_performance_warning), shown.findViewById<TextView>(R.id.warning_message)!!.text.toString())
        shown.findViewById<android.widget.CheckBox>(R.id.checkbox)!!.isChecked = true
        shown.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(setOf("1"), prefs.getStringSet("pref_notif_blacklist", null))
        assertEquals(View.GONE, button.visibility)
    }

    // J16: the overlay menu's grid item stores the rule-of-thirds grid for the renderer.
    @Test
    fun j16GridItemStoresTheThirdsGrid() {
        val activity = start()
        val menu = org.robolectric.fakes.RoboMenu(activity)
        activity.menuInflater.inflate(R.menu.overlay_menu, menu)
        activity.overlayFragment.onContextItemSelected(menu.findItem(R.id.grid3x3Item))
        assertEquals("thirds", prefs.getString("pref_grid_type", null))
        assertEquals(QuadRenderer.CropMode.RuleOfThirds, activity.settingsHelper.gridType)
    }

    // J22: a USB error shows the report dialog; Send records the exception for the crash reports.
    @Test
    fun j22UsbErrorDialogSendsTheReport() {
        val activity = start()
        val error = pl.seltavan.jni.UVCException("stalled", -99, 5)
        activity.onUsbDeviceError(api, UsbDeviceError(null, error))
        idle()
        assertEquals(View.VISIBLE, activity.binding.noCameraLabel.visibility)
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ErrorReport") as androidx.fragment.app.DialogFragment).requireDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordedExceptions.contains(error))
    }

    // J22: an audio error's Settings button opens the audio sources.
    @Test
    fun j22AudioErrorSettingsOpensTheAudioSources() {
        val activity = start()
        activity.onUsbDeviceError(api, UsbDeviceError(null, pl.seltavan.jni.AudioException("no audio", -1)))
        idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ErrorReport") as androidx.fragment.app.DialogFragment).requireDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick()
        idle()
        assertEquals("action.CONFIGURE_AUDIO", shadowOf(activity).nextStartedActivity.action)
    }

    // J23: a recording failure for lack of space shows the DVR dialog with its manage-storage button.
    @Test
    fun j23RecordingErrorDialogOffersManageStorage() {
        val activity = start()
        activity.overlayFragment.onFailed(api, pl.seltavan.dvr.NoFreeSpaceException())
        idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("Rec Error Dialog") as androidx.fragment.app.DialogFragment).requireDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.dvr_error_no_free_space), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals(View.VISIBLE, dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).visibility)
    }

    // A record tap on the streaming screen that fails: the DVR error dialog's text, once no video
    // row and no new recorder thread are left.
    private fun failedRecordingText(beforeTap: () -> Unit = {}): CharSequence {
        PhoneEncoders.install()
        val recorders = Thread.getAllStackTraces().keys.filter { it.name == "DVR2" }
        val activity = startConnected()
        BoundUsbService.giveWindowSurface(activity.binding.surfaceView)
        waitFor("the stream") { api.videoDevices.get().streams.isNotEmpty() }
        beforeTap()
        activity.overlayFragment.controls!!.recordBtn.performClick()
        waitFor("the error dialog") { activity.supportFragmentManager.findFragmentByTag("Rec Error Dialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("Rec Error Dialog") as androidx.fragment.app.DialogFragment).requireDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(0, app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count })
        waitFor("the recorder's thread ended") { Thread.getAllStackTraces().keys.none { it.name == "DVR2" && it !in recorders } }
        return dialog.findViewById<TextView>(android.R.id.message)!!.text
    }

    // J23: video on an unmounted volume fails with the storage text, leaves no row and no recorder thread.
    @Test
    fun j23RecordingOnUnmountedStorageLeavesNoRecorder() {
        val volume = MediaStoreStandIn.install(app)
        val text = failedRecordingText { ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_UNMOUNTED) }
        assertEquals(app.getString(R.string.dvr_error_storage), text.toString())
    }

    // J06/J23: "Record audio" on with nothing to record from (no phone input, the camera's
    // microphone off) fails as an audio error: the DVR dialog's audio text, no file left behind,
    // the recorder's thread ended.
    @Test
    fun j06RecordingAudioWithoutSourceShowsTheAudioError() {
        MediaStoreStandIn.install(app)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        prefs.edit().putBoolean("pref_record_audio_enabled", true).commit()
        val audioText = app.resources.openRawResource(R.raw.error_audio).bufferedReader().use { it.readLine() }
        assertTrue(failedRecordingText().startsWith(audioText))
    }

    // J27: the update check goes to the real Play Core library; with no store it answers with an
    // error and no update bar is shown.
    @Test
    fun j27InAppUpdateWithoutStoreShowsNoBar() {
        val activity = start()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val root = activity.window.decorView as android.view.ViewGroup
        fun find(v: View): Boolean = v is com.google.android.material.snackbar.SnackbarContentLayout || (v is android.view.ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        assertFalse(find(root))
    }

    private fun openTuning(activity: MainActivity) {
        activity.overlayFragment.controls!!.tuneBtn.performClick()
        waitFor("the tuning scene") { activity.overlayFragment.sceneState == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    // J13/J14: the applied LUT removed (long press, Remove) is taken off, and a LUT that fails to
    // load (here one the config still names from before) ends nothing: LUTs and flips still reach
    // the shown surface.
    @Test
    fun j13RemovingTheAppliedLutKeepsLutsAndFlipsReachingThePreview() {
        val configs = ConfigDatabase.getInstance().configs()
        val config = { configs.observeFrames(SyntheticCamera.VENDOR_ID, SyntheticCamera.PRODUCT_ID).subscribeOn(Schedulers.io()).blockingGet() }
        thread { configs.setState(DeviceConfig(SyntheticCamera.VENDOR_ID, SyntheticCamera.PRODUCT_ID)
            .apply { activeLUT = MetaLut(Uri.fromFile(File(app.filesDir, "LUTs/LUT_9")), "gone") }) }.join()
        val activity = startConnected()
        BoundUsbService.giveWindowSurface(activity.binding.surfaceView)
        waitFor("the stream") { api.videoDevices.get().streams.isNotEmpty() }
        val shown = (api.videoStreamReader as VideoStreamRenderer).surfaces.first { it is SurfaceRenderer }
        openTuning(activity)
        // the LUT page is the last group's first item
        val pager = activity.findViewById<ViewPager2>(R.id.tuningView)
        pager.setCurrentItem(pager.adapter!!.itemCount - 1, false)
        idle()
        val luts = activity.findViewById<ViewGroup>(R.id.tuneControls).getChildAt(0) as RecyclerView
        fun row(position: Int): View {
            waitFor("LUT row $position") { luts.scrollToPosition(position); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); luts.findViewHolderForAdapterPosition(position) != null }
            return luts.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // two LUTs imported through the add tile (last row), the first listed one applied
        for ((name, white) in listOf("grey" to "1", "dim" to "0.5")) {
            val rows = luts.adapter!!.itemCount
            row(rows - 1).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(File(app.cacheDir, "$name.cube").apply { writeText("LUT_1D_SIZE 2\n0 0 0\n$white $white $white\n") })))
            waitFor("$name imported") { luts.adapter!!.itemCount == rows + 1 }
        }
        val applied = row(4).findViewById<TextView>(R.id.label).text.toString()
        row(4).performClick()
        waitFor("$applied shown") { config().activeLUT?.title == applied && shown.currentLut != null }

        row(4).performLongClick()
        idle()
        val menu = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView
        menu.performItemClick(null, (0 until menu.count).first { menu.adapter.getItem(it).toString() == app.getString(R.string.remove) }, 0)
        waitFor("$applied taken off") { luts.adapter!!.itemCount == 6 && config().activeLUT == null && shown.currentLut == null }

        // the other LUT, now in the removed one's place
        row(4).performClick()
        waitFor("the other LUT shown") { config().activeLUT?.title.let { it != null && it != applied } && shown.currentLut != null }
        val extras = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView as ViewGroup
        extras.getChildAt(1).performClick()
        waitFor("horizontal flip stored and shown") { config().flipImage == 1 && shown.transform.viewport.rotationY == 180f }
        extras.getChildAt(2).performClick()
        waitFor("vertical flip stored and shown") { config().flipImage == 3 && shown.transform.viewport.rotationX == 180f }
        // picked again after the flips (items without a panel), the LUT item shows its page again
        extras.getChildAt(0).performClick()
        waitFor("the LUT page shown again") { activity.findViewById<ViewGroup>(R.id.tuneControls).childCount == 1 }
    }

    // J12: leaving the tuning scene, by a tap or by unplugging the camera, again and again, throws
    // nothing (the scene transition leaves the tuning pager's inner views alone).
    @Test
    fun j12LeavingTheTuningSceneThrowsNothing() {
        val activity = startConnected()
        repeat(3) {
            openTuning(activity)
            tap(activity)
            assertEquals(1, activity.overlayFragment.sceneState)
            openTuning(activity)
            SyntheticCamera.detach(app, api.devices.single())
            waitFor("the camera gone") { activity.binding.noCameraLabel.visibility == View.VISIBLE }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(1, activity.overlayFragment.sceneState)
            api.requestPermission(SyntheticCamera.attach(app))
            waitFor("the camera back") { api.videoDevices.isPresent && activity.binding.surfaceView.visibility == View.VISIBLE }
        }
    }
}
