/*
 * Shows a USB camera's video full screen on a SurfaceView, switches between that preview and a
 * "plug in camera" prompt as devices connect and detach, and passes input to an overlay fragment.
 * onCreate checks the required views, binds the layout, puts a SpinnerDrawable on the shutter view
 * and queues startup notifications. onStart registers the preference listener and, once the USB
 * service is bound, asks for permission, resumes a running stream or takes the full connect path.
 * The base class's connect and detach callbacks drive view visibility and the shutter spinner, and
 * onStop undoes the listener registrations made in onStart.
 */
package pl.seltavan.tv

import app.camera.settings.ApiConsumer

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.hardware.usb.UsbDevice
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import app.binding.ErrorReportRunnable
import app.binding.UsbDeviceActivity
import app.camera.ui.SpinnerDrawable
import app.camera.ui.TextSetter
import app.listeners.StatsListener
import app.listeners.TvActivityApiCallback
import app.notification.NotificationDialogFragment
import app.notification.NotificationQueue
import app.util.showDialog
import androidx.viewbinding.ViewBindings
import pl.seltavan.databinding.ActivityTvBinding
import timber.log.Timber
import app.usb.UsbDeviceError
import app.usb.UsbServiceApi
import app.util.device.CameraUtils
import pl.seltavan.R
import pl.seltavan.jni.AudioException
import pl.seltavan.jni.ImageDecodeException
import pl.seltavan.jni.UVCException
import pl.seltavan.jni.VideoDevice
import pl.seltavan.usb.UsbService

/**
 * Reacts to shared preference changes as well as USB device events, but only while started,
 * because the listener is registered in onStart and removed in onStop.
 */
class TvActivity : UsbDeviceActivity(), SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var binding: ActivityTvBinding

    /**
     * Resolved on first access; because the cast is non-null, it must not be read before onCreate
     * has set the content view.
     */
    val overlayFragment: TVOverlayFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.overlayFrag) as TVOverlayFragment
    }

    /**
     * Needs binding to be set, so the notifier cannot be used before onCreate has bound the
     * layout.
     */
    private val noCameraPrompt: TextSetter by lazy {
        TextSetter(binding.noCameraLabel)
    }

    val statsPrompt: TextSetter by lazy {
        TextSetter(binding.statsLabel)
    }

    /**
     * The same instance is removed as an audio listener in onStop, so it must stay one stable
     * object for that removal to match.
     */
    val deviceListener = StatsListener(this)

    /**
     * Sorts errors before reporting: image decode failures are only scheduled as notification 4,
     * UVC code -4 is dropped, and everything else goes to ErrorReportRunnable on the UI thread.
     */
    override fun onUsbDeviceError(api: UsbServiceApi, e: UsbDeviceError) {
        val cause = e.error
        if (cause is ImageDecodeException) {
            NotificationQueue.schedule(4)
            return
        }
        // Error code -4 is not reported to the user.
        if (cause is UVCException && cause.errorCode == -4) {
            return
        }
        // Audio failures are still reported, but with showPrompt false, so the camera prompt is
        // not replaced.
        val showPrompt = e.error !is AudioException
        runOnUiThread(ErrorReportRunnable(showPrompt, this, e, 1))
    }

    override fun setupLayout() {
        startActivity(Intent(this, TvConfigureActivity::class.java))
    }

    override val notifier: TextSetter
        get() = noCameraPrompt

    /**
     * Switches to the preview only when OpenGL ES 3.0 is available and otherwise leaves the error
     * text in the no-camera label. The shutter spinner starts in both cases.
     */
    override fun onVideoDeviceConnected(
        api: UsbServiceApi,
        device: VideoDevice
    ) {
        Timber.i("Connected %s", device)
        super.onVideoDeviceConnected(api, device)
        // Only start preview for devices that support OpenGL ES 3.0
        if (isGlEs30Supported()) {
            binding.noCameraLabel.setVisibility(View.GONE)
            binding.surfaceView.setVisibility(View.VISIBLE)
            // 8 is View.GONE and 0 is View.VISIBLE, so the stats label is shown only when debug
            // frames are enabled.
            binding.statsLabel.setVisibility(if (!settingsHelper.isDebugFramesEnabled()) 8 else 0)
            connectDevice(
                api, device, Intent(
                    this,
                    TvConfigureActivity::class.java
                )
            )
        } else {
            notifier.setTextIfChanged(getString(R.string.prompter_opengl_not_supported))
        }
        // The spinner is started only if it is not already fully extended, so a second connect
        // does not restart the animation.
        val background = binding.shutter.getBackground()
        if (background is SpinnerDrawable) {
            if (!background.isFullyExtended()) {
                background.start()
            }
        }
    }

    /**
     * Fits a rect of the given aspect ratio into the surface and centres it. For a 1920x1080
     * surface at 4/3, the width is 1.333*1080=1440, the offsets are (240,0) and the rect is
     * 240,0,1680,1080. For a 1080x1920 surface at 16/9, the height is 1080/1.778=607, giving an
     * offset of (0,656).
     */
    override fun getSourceRect(targetAspectRatio: Float): Rect {
        val rect = Rect()
        val containerWidth = binding.surfaceView.width
        val containerHeight = binding.surfaceView.height
        if (containerWidth < containerHeight) {
            rect.right = containerWidth
            rect.bottom = (containerWidth.toFloat() / targetAspectRatio).toInt()
        } else {
            rect.right = (targetAspectRatio * containerHeight.toFloat()).toInt()
            rect.bottom = containerHeight
        }
        val offsetX = (containerWidth - rect.right) / 2
        val offsetY = (containerHeight - rect.bottom) / 2
        rect.offset(offsetX, offsetY)
        return rect
    }

    /**
     * Each required view is looked up in turn, and missingId always holds the id of the next one
     * to check. The first missing view ends the chain and leads to the exception below.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        val rootView: View = layoutInflater.inflate(R.layout.activity_tv, null, false)
        // Id of the first required view that could not be found
        var missingId = R.id.noCameraLabel
        val noCameraLabel = ViewBindings.findChildViewById<View>(rootView, R.id.noCameraLabel) as TextView?
        if (noCameraLabel != null) {
            missingId = R.id.overlayFrag
            if ((ViewBindings.findChildViewById<View>(rootView, R.id.overlayFrag) as FragmentContainerView?) != null) {
                missingId = R.id.shutter
                val shutter: View? = ViewBindings.findChildViewById<View>(rootView, R.id.shutter)
                if (shutter != null) {
                    missingId = R.id.statsLabel
                    val statsLabel = ViewBindings.findChildViewById<View>(rootView, R.id.statsLabel) as TextView?
                    if (statsLabel != null) {
                        missingId = R.id.surfaceView
                        val surfaceView = ViewBindings.findChildViewById<View>(rootView, R.id.surfaceView) as SurfaceView?
                        if (surfaceView != null) {
                            // Reached only after all five views were found.
                            binding = ActivityTvBinding.bind(rootView as RelativeLayout)
                            // The spinner is installed here so that the connect, detach and
                            // onStart paths, which check for a SpinnerDrawable, find one.
                            shutter.background = SpinnerDrawable()
                            setContentView(binding.root)
                            // Notification 3 is queued only on devices without OpenGL ES 3.0,
                            // matching the check in onVideoDeviceConnected.
                            NotificationQueue.run {
                                loadBlacklist(this@TvActivity)
                                if (!isGlEs30Supported()) {
                                    enqueue(3)
                                }
                            }
                            // The stream reader draws into the surface while it exists.
                            usbService.whenBound(ApiConsumer(this, 2))
                            return
                        }
                    }
                }
            }
        }
        // Reached only when a view lookup returned null. missingId names that view.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    public override fun onDetachedUsbDevice(
        api: UsbServiceApi,
        device: UsbDevice,
        isVideo: Boolean
    ) {
        Timber.d(
            "Detached (video?=%s) UsbDevice: %s",
            isVideo,
            if (device != null) CameraUtils.vendorProductId(device) else null
        )
        super.onDetachedUsbDevice(api, device, isVideo)
        // While the service still reports a connection, the current preview is kept and neither
        // finish nor the prompt runs.
        if (api.isConnected) {
            return
        }
        // A video detach closes the screen only when the detach action setting is 2 and the
        // activity is resumed. In every other case it falls back to the plug-in prompt.
        if (isVideo && settingsHelper.getDetachAction() == 2 &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        ) {
            finish()
            return
        }
        showPluginPrompt()
    }

    /**
     * Undoes what onVideoDeviceConnected shows. The spinner is reversed only when fully extended,
     * so an animation still opening is left running.
     */
    fun showPluginPrompt() {
        binding.surfaceView.setVisibility(View.GONE)
        binding.noCameraLabel.setVisibility(View.VISIBLE)
        binding.statsLabel.setVisibility(View.GONE)
        val string = getString(R.string.plug_in_camera)
        notifier.setTextIfChanged(string)
        val background = binding.shutter.getBackground()
        if (background is SpinnerDrawable && background.isFullyExtended()) {
            background.animator.reverse()
        }
    }

    /**
     * Only the audio loopback key is handled. Turning it on subscribes through callback 0 once the
     * service is bound.
     */
    public override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String
    ) {
        if (key == "pref_audio_loopback_enabled") {
            if (sharedPreferences.getBoolean(key, false)) {
                usbService.whenBound(TvActivityApiCallback(this, 0))
            } else {
                // The loopback subscription is part of the device work.
                deviceDisposables.clear()
            }
        }
    }

    /**
     * Callback 1 is queued before the device check below, and both run in the order given to
     * whenBound.
     */
    public override fun onStart() {
        super.onStart()
        Timber.d("onStart()")
        settingsHelper.registerListener(this)
        usbService.whenBound(TvActivityApiCallback(this, 1))
        // Has three cases: no video device, a device whose stream is already running, and a device
        // without a stream. For a running stream, the animator is started and ended at once to
        // jump the spinner to its final state, and the device is reconnected without the OpenGL
        // check.
        usbService.whenBound { serviceApi ->
            val videoDevices = serviceApi.videoDevices
            // With no video device, ask permission for a found USB device, otherwise show the
            // plug-in prompt.
            if (!videoDevices.isPresent) {
                val usbDevice = findUsbDevice(serviceApi)
                if (usbDevice != null) {
                    requestPermission(serviceApi, usbDevice)
                } else {
                    showPluginPrompt()
                }
            } else if (serviceApi.videoStreamReader.stream != null) {
                (binding.shutter.background as? SpinnerDrawable)?.animator?.run { start(); end() }
                connectDevice(serviceApi, videoDevices.get(), Intent(this, TvConfigureActivity::class.java))
                binding.noCameraLabel.visibility = View.GONE
                binding.surfaceView.visibility = View.VISIBLE
            } else {
                // Without a stream, the full connect path runs, including the OpenGL ES 3.0 check
                // and the spinner start.
                onVideoDeviceConnected(serviceApi, videoDevices.get())
            }
        }
        // Refreshed on each start, since the debug-frames setting may have changed while the
        // activity was stopped.
        binding.statsLabel.setVisibility(if (!settingsHelper.isDebugFramesEnabled()) 8 else 0)
    }

    /**
     * Mirrors onStart: the preference listener and the stats audio listener are both released
     * here.
     */
    public override fun onStop() {
        super.onStop()
        Timber.d("onStop()")
        settingsHelper.unregisterListener(this)
        // The stats listener is set while the screen is started.
        usbService.whenBound { it.removeAudioListener(deviceListener) }
    }

    companion object {
        const val INITIAL_STATE: Int = 0
    }

    /**
     * The overlay sees each touch first, but the return value comes only from normal dispatch, so
     * touches still reach the views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        overlayFragment.onOverlayTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        overlayFragment.onOverlayTouch(ev)
        return super.dispatchGenericMotionEvent(ev)
    }

    /**
     * Action 0 is ACTION_DOWN and 1 is ACTION_UP. A key press cancels the pending hide, and if the
     * overlay was hidden, the press only reveals it and is consumed. Releasing a key restarts the
     * hide timer.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val fragment = overlayFragment
        Timber.v("dispatchKeyEvent(): $event")
        var b = false
        if (event.action == 0) {
            fragment.handler.removeCallbacks(fragment.hideRunnable)
            if (fragment.isOverlayHidden()) {
                fragment.showOverlay.invoke()
                b = true
            }
        } else if (event.action == 1) {
            fragment.resetHideTimer()
        }
        return if (b) {
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Opens a dialog for the first queued notification, passing its id as "notification_id". When
     * the queue is empty or the first message has no id, the warning view is hidden instead.
     */
    fun onWarningClicked(view: View) {
        val message = NotificationQueue.messages.firstOrNull()
        val id = message?.id
        if (id != null) {
            val dialog = NotificationDialogFragment()
            val arguments = Bundle()
            arguments.putInt("notification_id", id)
            dialog.arguments = arguments
            dialog.showDialog(
                supportFragmentManager,
                "WarningDialogFragment"
            )
        } else {
            view.setVisibility(View.GONE)
        }
    }

    /**
     * Opens the same configuration screen that setupLayout starts.
     */
    fun onSettingsClicked(view: View) {
        startActivity(Intent(this, TvConfigureActivity::class.java))
    }
}
