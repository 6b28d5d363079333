/*
 * Ties the activity's lifecycle to a USB service fragment: onStart registers the activity as a
 * device listener and may start audio loopback, each attach leads into the permission flow, and
 * connectDevice prepares a video device on the IO scheduler and hands the stream to the service's
 * reader. Stop and detach clear both subscription containers, so loopback and pending connects end
 * with them. Picture-in-picture parameters come from the stream's frame size and lose auto-enter
 * on start, on detach and before an external launch. Manual PiP entry is tried on user leave for
 * API 26 through 30. Subclasses supply the notifier, the source rect and the layout.
 */
package app.binding

import timber.log.Timber
import android.Manifest
import android.app.ActivityManager
import android.app.PictureInPictureParams
import android.content.Intent
import android.graphics.Rect
import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Bundle
import android.util.Rational
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.camera.settings.AppSettings
import app.camera.ui.TextSetter
import app.usb.UsbDeviceError
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import app.util.device.CameraUtils
import app.video.VideoDevices
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Objects
import pl.seltavan.InAppUpdateHelper
import pl.seltavan.R
import pl.seltavan.jni.VideoDevice
import pl.seltavan.jni.VideoStream

/**
 * Base class that receives USB Device status updates through its [usbService] field.
 */
abstract class UsbDeviceActivity : AppCompatActivity(), UsbDeviceListener {

    /**
     * Cleared on stop and on detach; onDestroy disposes it instead.
     */
    val disposables = CompositeDisposable()
    /**
     * Disposables cleared on device detach and when the activity stops
     */
    val deviceDisposables = CompositeDisposable()

    /**
     * Obtained from UsbServiceFragment for this activity on first use; service work here goes
     * through its whenBound.
     */
    val usbService: UsbServiceFragment by lazy { UsbServiceFragment.obtain(this) }
    val settingsHelper: AppSettings by lazy { AppSettings(this) }
    abstract val notifier: TextSetter

    /**
     * Set just before startActivityForResult and reset in onStart; while it is true,
     * onUserLeaveHint does not try to enter PiP.
     */
    var launchingExternal = false
    /**
     * Becomes true once the service is bound in onStart and is not reset here; getStatusMessage
     * uses it to choose between the plug-in prompt and the initializing text.
     */
    var pluginReady = false
    fun getStatusMessage(): String {
        return if (pluginReady) getString(R.string.plug_in_camera) else getString(R.string.initializing)
    }

    /**
     * Computed once: true only when a device configuration is reported and its reqGlEsVersion,
     * major version in the high 16 bits, is at least 3.0. A missing service or configuration
     * yields false.
     */
    private val glEs30Supported by lazy {
        val conf = getSystemService(ActivityManager::class.java)?.deviceConfigurationInfo
        conf != null && conf.reqGlEsVersion >= 0x30000
    }

    fun isGlEs30Supported(): Boolean = glEs30Supported

    // Permission launcher
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        // Runs for both a granted and a denied result, queuing DeviceApiAction with code 1 on the
        // service.
        usbService.whenBound(DeviceApiAction(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(InAppUpdateHelper(this))
    }

    override fun onStart() {
        Timber.v("onStart()")
        super.onStart()
        // Auto-enter is switched off on each start; setPipParams switches it on again once a
        // stream is bound.
        resetPipParams()
        // Returning to the foreground ends any external launch, so PiP on leave is allowed again.
        launchingExternal = false
        FirebaseRemoteConfig.getInstance().fetchAndActivate()

        usbService.whenBound { api ->
            // With the service bound the screen can ask for a camera instead of showing "Starting".
            pluginReady = true
            api.addDeviceListener(this)
            // Loopback follows the setting and needs a connection; it ends with the device work.
            if (settingsHelper.isAudioLoopbackEnabled && api.isConnected) {
                deviceDisposables.add(api.audioController.startLoopback().subscribe())
            }
        }
    }

    final override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
        // Unlike clear, dispose makes the container dispose anything added to it later at once.
        disposables.dispose()
    }

    override fun onStop() {
        Timber.v("onStop()")
        super.onStop()
        // Clearing both containers cancels loopback and any pending connect before DeviceApiAction
        // code 0 is queued.
        deviceDisposables.clear()
        disposables.clear()
        usbService.whenBound(DeviceApiAction(this, 0))
    }

    final override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.v("onNewIntent(): $intent")
        // setIntent lets findUsbDevice read the newest device extra instead of the one from the
        // first launch.
        setIntent(intent)
        val device = intent?.getParcelableExtra<UsbDevice>("device")
        if (device != null) {
            usbService.whenBound(ServiceDeviceAction(this, device))
        }
    }

    final override fun onUserLeaveHint() {
        if (launchingExternal) return
        val sdk = Build.VERSION.SDK_INT
        // Manual entry covers API 26 through 30 only; from API 31 the auto-enter flag set in
        // setPipParams applies.
        if (sdk >= Build.VERSION_CODES.O && sdk < Build.VERSION_CODES.S && settingsHelper.isPipEnabled) {
            // A null binder or a disconnected service skips PiP.
            val service = usbService.binder as UsbServiceApi?
            if (service != null && service.isConnected) {
                try {
                    if (enterPictureInPictureMode(PictureInPictureParams.Builder().build())) {
                        Timber.d("Entering PIP mode")
                    }
                } catch (e: Exception) {
                    // Any exception from entering PiP is logged and swallowed.
                    Timber.w("Failed to enter PiP mode: %s", e.message)
                }
            }
        }
    }

    /**
     * Example: a 1920x1080 stream gives Rational(1920, 1080), whose float 1.777... goes to
     * getSourceRect for the hint. With the setting off or below API 26 nothing changes; exceptions
     * such as a rejected ratio are logged, not thrown.
     */
    fun setPipParams(aspectRatio: Rational) {
        if (!settingsHelper.isPipEnabled) return
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setPictureInPictureParams(PictureInPictureParams.Builder().apply {
                    setAspectRatio(aspectRatio)
                    setSourceRectHint(getSourceRect(aspectRatio.toFloat()))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        setAutoEnterEnabled(true)
                    }
                }.build())
            }
        } catch (e: Exception) {
            Timber.w("Failed to set PiP mode params: %s", e.message)
        }
    }

    /**
     * Implementations return the rect used as the PiP source rect hint for the given
     * width-to-height ratio.
     */
    abstract fun getSourceRect(aspectRatio: Float): Rect
    /**
     * Only API 31 and later have the auto-enter flag; on earlier versions nothing is sent.
     */
    fun resetPipParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setPictureInPictureParams(PictureInPictureParams.Builder()
                .setAutoEnterEnabled(false)
                .build())
        }

    }

    final override fun onPictureInPictureRequested(): Boolean {
        Timber.v("onPictureInPictureRequested")
        return true
    }

    final override fun onAttachedUsbDevice(service: UsbServiceApi, device: UsbDevice) {
        Timber.i("Attached UsbDevice: %s", CameraUtils.vendorProductId(device))
        requestPermission(service, device)
    }

    /**
     * An unsupported device only updates the notifier text. From API 28 the CAMERA runtime
     * permission is asked first and the launcher callback continues with the service; below that
     * the service requests USB access directly.
     */
    fun requestPermission(service: UsbServiceApi, device: UsbDevice) {
        if (!service.isSupported(device)) {
            notifier.setTextIfChanged(getString(R.string.device_not_supported))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            service.requestPermission(device)
        }
    }

    /**
     * Detach ends loopback and stream subscriptions and clears PiP auto-enter, whether or not
     * isLast.
     */
    override fun onDetachedUsbDevice(service: UsbServiceApi, device: UsbDevice, isLast: Boolean) {
        resetPipParams()
        deviceDisposables.clear()
        disposables.clear()
    }



    override fun onVideoDeviceConnected(service: UsbServiceApi, device: VideoDevice) {
        if (settingsHelper.isAudioLoopbackEnabled) {
            // The loopback subscription is kept with device work, so stop or detach ends it.
            deviceDisposables.add(service.audioController.startLoopback().subscribe())
        }
    }

    final override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // Marking the launch and turning off auto-enter before the other activity appears keeps
        // leaving for it from triggering PiP.
        launchingExternal = true
        resetPipParams()
        super.startActivityForResult(intent, requestCode, options)
    }

    abstract fun setupLayout()

    // Device from the launching intent if the service knows it, otherwise the service's first device
    fun findUsbDevice(service: UsbServiceApi): UsbDevice? {
        // Example: if the intent's device is no longer listed and the service lists another, that
        // other is returned; with an empty list the result is null.
        val device = intent?.getParcelableExtra<UsbDevice>("device")
        return if (device == null || !service.devices.contains(device)) {
            service.devices.firstOrNull()
        } else {
            device
        }
    }

    fun connectDevice(service: UsbServiceApi, videoDevice: VideoDevice, event: Intent?) {
        val source = VideoDevices.prepare(videoDevice)
        val scheduler = Schedulers.io()
        Objects.requireNonNull(scheduler, "scheduler is null")
        // prepare runs on the IO scheduler and its result is observed on the main thread, so
        // setPipParams and bindStream run there.
        val single = source.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
        // The stream's frame size becomes the PiP aspect ratio, then the reader starts the stream.
        val serviceCallback = Function<VideoStream, Completable> { stream ->
            setPipParams(Rational(stream.frameDesc.width, stream.frameDesc.height))
            service.videoStreamReader.bindStream(stream)
        }
        // Completion runs StatusRunnable.INSTANCE; an error from preparing or binding goes to
        // onUsbDeviceError with the USB device attached.
        val defaultHandler = StatusRunnable.INSTANCE
        val intentHandler = Consumer<Throwable> { onUsbDeviceError(service, UsbDeviceError(videoDevice.usbDevice, it)) }
        val observer = CallbackCompletableObserver(intentHandler, defaultHandler)
        // Follows RxJava's subscribe contract: a NullPointerException passes through, fatal errors
        // are rethrown, and anything else is reported to RxJavaPlugins, then rethrown wrapped in a
        // NullPointerException with the original as cause.
        try {
            single.flatMapCompletable(serviceCallback).subscribe(observer)
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            Exceptions.throwIfFatal(e)
            RxJavaPlugins.onError(e)
            val wrapped = NullPointerException("Actually not, but can't pass out an exception otherwise...")
            wrapped.initCause(e)
            throw wrapped
        }
        // The observer is itself a Disposable, so onStop or a detach can cancel a pending connect.
        disposables.add(observer)
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
