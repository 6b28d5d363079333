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
import androidx.activity.result.ActivityResultRegistry
import app.camera.settings.AppSettings
import app.camera.ui.TextSetter
import app.usb.UsbDeviceListener
import app.usb.UsbServiceApi
import app.usb.UsbServiceFragment
import app.video.VideoDevices
import c.d as PermissionRequestContract
import java.util.Objects
import pl.seltavan.InAppUpdateHelper
import pl.seltavan.R
import pl.seltavan.jni.VideoDevice

/**
 * Base class that receives USB Device status updates through its [usbService] field.
 */
abstract class UsbDeviceActivity : e.e_2(), UsbDeviceListener {

    /**
     * Cleared on stop and on detach; onDestroy calls k() on it instead.
     */
    val disposables = v7.b_2()
    /**
     * Disposables cleared on device detach and when the activity stops
     */
    val deviceDisposables = v7.b_2()

    /**
     * Lazy, so the fragment is obtained only on first use, after the activity exists.
     */
    val usbService: UsbServiceFragment by lazy { UsbServiceFragment.obtain(this) }
    val settingsHelper: AppSettings by lazy { AppSettings(this) }
    abstract val notifier: TextSetter

    /**
     * Set while another activity is being started so onUserLeaveHint skips PiP; onStart resets it.
     */
    var launchingExternal = false
    var pluginReady = false
    fun getStatusMessage(): String {
        return if (pluginReady) getString(R.string.plug_in_camera) else getString(R.string.initializing)
    }

    private val glEs30Supported by lazy {
        val conf = getSystemService(ActivityManager::class.java)?.deviceConfigurationInfo
        // 0x30000 is OpenGL ES 3.0: the major version sits in the high 16 bits.
        conf != null && conf.reqGlEsVersion >= 0x30000
    }

    val isGlEs30Supported: Boolean get() = glEs30Supported

    // Permission launcher
    val permissionLauncher = h.d(
        "activity_rq#" + g.getAndIncrement(), this,
        PermissionRequestContract(), n0.b_2(this, 10)
    ) as ActivityResultRegistry.a

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        a5.a_2.a()
        c.a(InAppUpdateHelper(this))
    }

    override fun onStart() {
        Timber.v("onStart()")
        super.onStart()
        // Turns PiP auto-enter off on S and later until setPipParams enables it again.
        resetPipParams()
        launchingExternal = false
        i6.b_2.i().a().b(this, f1.t_2(this, 10))

        usbService.withService(a_2(this, 0))
    }

    final override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
        disposables.k()
    }

    override fun onStop() {
        Timber.v("onStop()")
        super.onStop()
        // Both sets are cleared when the activity stops; onStart reconnects through the service.
        deviceDisposables.d()
        disposables.d()
        usbService.withService(b_2(this, 0))
    }

    final override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.v("onNewIntent(): $intent")
        // Stored so that findUsbDevice later reads this intent's device.
        setIntent(intent)
        val device = intent?.getParcelableExtra<UsbDevice>("device")
        if (device != null) {
            // Only intents carrying a device extra reach the service.
            usbService.withService(c_2(this, device))
        }
    }

    final override fun onUserLeaveHint() {
        // No PiP while leaving for an activity started through startActivityForResult.
        if (launchingExternal) return
        val sdk = Build.VERSION.SDK_INT
        // Manual PiP entry applies only from O up to, but not including, S; on S and later PiP is
        // entered automatically once setPipParams has run.
        if (sdk >= Build.VERSION_CODES.O && sdk < Build.VERSION_CODES.S && settingsHelper.isPipEnabled) {
            // Without a connected device there is nothing to show in PiP.
            val service = usbService.api as UsbServiceApi?
            if (service != null && service.isConnected()) {
                // A failure to enter PiP is logged, not thrown.
                try {
                    if (enterPictureInPictureMode(PictureInPictureParams.Builder().build())) {
                        Timber.d("Entering PIP mode")
                    }
                } catch (e: Exception) {
                    Timber.w("Failed to enter PiP mode: %s", e.message)
                }
            }
        }
    }

    fun setPipParams(aspectRatio: Rational) {
        if (!settingsHelper.isPipEnabled) return
        // A failure to apply the params is logged and leaves the earlier params in place.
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

    abstract fun getSourceRect(aspectRatio: Float): Rect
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
        Timber.i("Attached UsbDevice: %s", i6.b_2.k(device))
        requestPermission(service, device)
    }

    fun requestPermission(service: UsbServiceApi, device: UsbDevice) {
        if (!service.isSupported(device)) {
            notifier.setTextIfChanged(getString(R.string.device_not_supported))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionLauncher.a(Manifest.permission.CAMERA)
        } else {
            service.requestPermission(device)
        }
    }

    override fun onDetachedUsbDevice(service: UsbServiceApi, device: UsbDevice, isLast: Boolean) {
        // Detach clears both subscription sets, not only the per-device one.
        resetPipParams()
        deviceDisposables.d()
        disposables.d()
    }



    override fun onVideoDeviceConnected(service: UsbServiceApi, device: VideoDevice) {
        if (settingsHelper.isAudioLoopbackEnabled) {
            // The loopback subscription is tied to the device, so detach or stop ends it.
            deviceDisposables.a(service.audioController.startLoopback().c())
        }
    }

    final override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // Set before launching, so leaving for the started screen does not enter PiP.
        launchingExternal = true
        resetPipParams()
        super.startActivityForResult(intent, requestCode, options)
    }

    abstract fun setupLayout()

    // Device from the launching intent if the service knows it, otherwise the service's first device
    fun findUsbDevice(service: UsbServiceApi): UsbDevice {
        // Falls back when the intent has no device or the service does not list it.
        val device = intent?.getParcelableExtra<UsbDevice>("device")
        return if (device == null || !service.devices.contains(device)) {
            w8.g_2.M(service.devices)
        } else {
            device
        }
    }

    fun connectDevice(service: UsbServiceApi, videoDevice: VideoDevice, event: Intent?) {
        val source = VideoDevices.prepare(videoDevice)
        val scheduler = m8.a_2.c
        // Fails at once with this message if the scheduler is null.
        Objects.requireNonNull(scheduler, "scheduler is null")
        val single = e8.u_2(source, scheduler).j(t7.b_2.a())
        val serviceCallback = h2.b_2(videoDevice, service, this, 3)
        val defaultHandler = d.a
        val intentHandler = s6.a_2(videoDevice, this, event, 1)
        val observer = a8.e_2(intentHandler, defaultHandler)
        try {
            // A NullPointerException from subscribing passes through unchanged.
            single.d(e8.k_2(observer, serviceCallback, false))
        } catch (e: NullPointerException) {
            throw e
        } catch (e: Throwable) {
            i6.b_2.m(e)
            l8.a_2.a(e)
            val wrapped = NullPointerException("Actually not, but can't pass out an exception otherwise...")
            wrapped.initCause(e)
            throw wrapped
        }
        // Registered only after a successful subscribe, so stop or detach clears it.
        disposables.a(observer)
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
