/*
 * Shows a live preview surface for a connected USB video device, or a no-camera label when none is
 * connected, and switches between them as the USB service reports connects, detaches and errors.
 * onCreate must run first, because it sets the lateinit binding and overlayFragment that the lazy
 * holders and every callback read. Work that needs the USB service is queued through
 * usbService.whenBound.
 */
package pl.seltavan

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.commit
import app.binding.ErrorReportRunnable
import app.binding.ReleaseAction
import app.binding.StatsListener
import app.binding.SurfaceAction
import app.binding.UsbDeviceActivity
import app.camera.ui.SpinnerDrawable
import app.camera.ui.TextSetter
import app.camera.ui.screenOrientation
import app.feedback.VrSettingsFragment
import timber.log.Timber
import app.notification.NotificationDialogFragment
import app.notification.NotificationQueue
import app.touch.TouchTargets
import app.usb.UsbDeviceError
import app.usb.UsbServiceApi
import app.util.device.CameraUtils
import app.util.showDialog
import pl.seltavan.config.ConfigureActivity
import pl.seltavan.databinding.ActivityMainBinding
import pl.seltavan.jni.AudioException
import pl.seltavan.jni.ImageDecodeException
import pl.seltavan.jni.UVCException
import pl.seltavan.jni.VideoDevice
import pl.seltavan.tuning.lut.LUTException

class MainActivity : UsbDeviceActivity() {
    lateinit var binding: ActivityMainBinding
    private val noCameraLabelHolder: TextSetter by lazy { TextSetter(binding.noCameraLabel) }
    val statsLabelHolder: TextSetter by lazy { TextSetter(binding.statsLabel) }
    val touchTargets: TouchTargets by lazy { TouchTargets(this) }
    lateinit var overlayFragment: OverlayFragment
    val helper = StatsListener(this)

    /**
     * Returns a rect of aspect ratio f (width over height), centred in the surface view. For a
     * 1080x1920 view and f = 16/9, bottom = 1080 / 1.78 = 607, and the offset (0, 656) gives
     * 0,656,1080,1263. For 1920x1080 and f = 4/3, right = 1440 and the offset is (240, 0).
     */
    override fun getSourceRect(f: Float): Rect {
        val ref = Rect()
        val width = binding.surfaceView.width
        val height = binding.surfaceView.height
        if (width < height) {
            ref.right = width
            ref.bottom = (width / f).toInt()
        } else {
            ref.right = (f * height).toInt()
            ref.bottom = height
        }
        ref.offset((width - ref.right) / 2, (height - ref.bottom) / 2)
        return ref
    }

    override fun setupLayout() {
        // Opens the configuration screen with the current-device action, whereas onSettingsClicked
        // opens it with no action.
        val s = Intent(this, ConfigureActivity::class.java)
        s.action = "action.CONFIGURE_CURRENT_DEVICE"
        startActivity(s)
    }

    fun showNoCameraState() {
        binding.surfaceView.visibility = View.GONE
        binding.noCameraLabel.visibility = View.VISIBLE
        binding.statsLabel.visibility = View.GONE
        notifier.setTextIfChanged(getStatusMessage())
        // The shutter animation is reversed only from its fully extended state, so a repeated call
        // leaves it unchanged.
        val background = binding.shutter.background
        if ((background is SpinnerDrawable) && background.isFullyExtended()) {
            background.animator.reverse()
        }
        // An overlay on scene 2 goes back to scene 1, and other scenes are kept.
        overlayFragment.run {
            if (sceneState == 2) {
                switchToScene(1)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        usbService.whenBound(ReleaseAction.INSTANCE)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Applies the orientation saved by onLockScreenClicked, or unspecified when nothing was
        // saved.
        requestedOrientation =
            settingsHelper.prefs.getInt("pref_screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        val inflate = ActivityMainBinding.inflate(layoutInflater)
        binding = inflate
        // The shutter background must be a SpinnerDrawable, because later state changes check its
        // type and skip the animation otherwise.
        inflate.shutter.background = SpinnerDrawable()
        setContentView(inflate.root)
        NotificationQueue.apply {
            loadBlacklist(this@MainActivity)
            if (!isGlEs30Supported()) {
                enqueue(3)
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                enqueue(2)
            }
        }
        // The fragment in overlayFrag must be an OverlayFragment, or the cast throws.
        overlayFragment = supportFragmentManager.findFragmentById(R.id.overlayFrag) as OverlayFragment
        usbService.whenBound(SurfaceAction(this, 1))
    }

    override fun onDetachedUsbDevice(api: UsbServiceApi, device: UsbDevice, isVideoDevice: Boolean) {
        Timber.d("Detached (video?=%s) UsbDevice: %s", isVideoDevice, device?.let { CameraUtils.vendorProductId(it) })
        super.onDetachedUsbDevice(api, device, isVideoDevice)
        // The UI changes only once no device connection remains.
        if (!api.isConnected) {
            NotificationQueue.remove(5)
            // A video device detach finishes the activity only when detachAction is 2. Any other
            // setting, or a non-video device, shows the no-camera state.
            if (isVideoDevice && settingsHelper.detachAction == 2) {
                finish()
            } else {
                showNoCameraState()
            }
        }
    }

    @JvmName("onLockScreenClicked")
    fun onLockScreenClicked(view: View) {
        // A checked toggle locks the orientation to the value screenOrientation() returns, and
        // unchecking unlocks it. The value is saved so that the next onCreate applies it.
        var screenOrientation = screenOrientation()
        if (!(view as CompoundButton).isChecked) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        settingsHelper.prefs.edit().putInt("pref_screen_orientation", screenOrientation).apply()
        requestedOrientation = screenOrientation
    }

    override fun onPictureInPictureModeChanged(z: Boolean, configuration: Configuration) {
        Timber.i("onPictureInPictureModeChanged: %s", z)
        super.onPictureInPictureModeChanged(z, configuration)
        if (z) {
            // allowStateLoss lets the commit run after the instance state was saved instead of
            // throwing.
            supportFragmentManager.commit(allowStateLoss = true) { hide(overlayFragment) }
        } else {
            supportFragmentManager.commit(allowStateLoss = true) { show(overlayFragment) }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs with 0 on every start, while onCreate queues the same action with 1. Both run only
        // once the service is bound.
        usbService.whenBound(SurfaceAction(this, 0))
    }

    override fun onStop() {
        super.onStop()
        usbService.whenBound { it.removeAudioListener(helper) }
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        // Every target gets the event, because each result is computed before it is ORed in. The
        // activity's own handler runs only when no target handled the event.
        val fold = touchTargets.targets.fold(false) { folder, touchTarget ->
            val handled = if (motionEvent == null) {
                false
            } else {
                // The last current event becomes the previous one; the new event is copied as current.
                touchTarget.previousEvent?.let {
                    it.recycle()
                    touchTarget.previousEvent = null
                }
                touchTarget.currentEvent?.let {
                    touchTarget.previousEvent = MotionEvent.obtain(it)
                    it.recycle()
                    touchTarget.currentEvent = null
                }
                val current = MotionEvent.obtain(motionEvent)
                touchTarget.currentEvent = current
                // For example, a down at 1000 ms and this event at 1120 ms give a timeDelta of
                // 120.
                touchTarget.timeDelta = current.eventTime - current.downTime
                touchTarget.processEvent(motionEvent)
            }
            folder or handled
        }
        return fold || super.onTouchEvent(motionEvent)
    }

    override fun onUsbDeviceError(api: UsbServiceApi, e: UsbDeviceError) {
        // ImageDecodeException schedules notification 4 and a LUTException is only logged, so
        // neither shows an error report.
        when (val th = e.error) {
            is ImageDecodeException -> NotificationQueue.schedule(4)
            is LUTException -> {
                Timber.e(th.cause, "LUT: %s", (e.error as LUTException).uri)
            }
            else -> {
                // A UVCException with code -4 is dropped. Other errors are reported on the UI
                // thread, and the first flag is false only for AudioException.
                if (!(th is UVCException && th.errorCode == -4)) {
                    runOnUiThread(ErrorReportRunnable(e.error !is AudioException, this, e, 0))
                }
            }
        }
    }

    override fun onVideoDeviceConnected(api: UsbServiceApi, device: VideoDevice) {
        Timber.i("Connected %s", device)
        super.onVideoDeviceConnected(api, device)
        // Without GL ES 3.0 the device is not connected, and only the notifier text changes.
        if (isGlEs30Supported()) {
            binding.noCameraLabel.visibility = View.GONE
            binding.surfaceView.visibility = View.VISIBLE
            binding.statsLabel.visibility = if (settingsHelper.isDebugFramesEnabled()) View.VISIBLE else View.GONE
            // Notification 5 is queued for usbVersion 528, and a detach that leaves no connection
            // removes it.
            if (device.usbVersion == 528) {
                NotificationQueue.enqueue(5)
            }
            connectDevice(api, device, Intent(this, ConfigureActivity::class.java))
        } else {
            notifier.setTextIfChanged(getString(R.string.prompter_opengl_not_supported))
        }
        // The shutter starts whenever it is not fully extended, whether or not the device was
        // connected.
        val background = binding.shutter.background
        if ((background is SpinnerDrawable) && !background.isFullyExtended()) {
            background.start()
        }
    }

    @JvmName("onVrClicked")
    fun onVrClicked(view: View) {
        VrSettingsFragment().show(supportFragmentManager, "VROptionsDialogFragment")
    }

    @JvmName("onWarningClicked")
    fun onWarningClicked(view: View) {
        // Shows a dialog for the first queued message. With an empty queue, the clicked view hides
        // itself.
        NotificationQueue.messages.firstOrNull()?.id?.let {
            val fragment = NotificationDialogFragment()
            fragment.arguments = Bundle().apply { putInt("notification_id", it) }
            fragment.showDialog(supportFragmentManager, "WarningDialogFragment")
        } ?: run {
            view.visibility = View.GONE
        }
    }

    @JvmName("onSettingsClicked")
    fun onSettingsClicked(view: View) {
        startActivity(Intent(this, ConfigureActivity::class.java))
    }

    override val notifier: TextSetter
        get() = noCameraLabelHolder

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
