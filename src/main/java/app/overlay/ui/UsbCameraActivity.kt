/*
 * Base activity for USB video devices. It connects devices in onStart and disconnects them in
 * onStop, and requests permission for each attached device. It then picks the device named by the
 * launching intent when that device is still present. Video device streams go into one shared
 * container, which is released in onDestroy. Subclasses supply initViews and the text controller
 * used for status messages.
 */
package app.overlay.ui

import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import app.camera.settings.AppPreferences
import app.drawables.TextSetter
import app.utils.usbIdString
import app.videostream.DeviceListener
import app.videostream.ServiceApi
import app.videostream.UsbServiceFragment
import callbacks.VideoDeviceErrorHandler
import e.e_2
import logging.AppLog
import mappers.VideoDeviceMapper
import permissions.PermissionCallback
import permissions.PermissionUtil
import pl.seltavan.R
import pl.seltavan.jni.VideoDevice

abstract class UsbCameraActivity : e_2(), DeviceListener, PermissionCallback {
    val usbService by lazy { UsbServiceFragment.obtain(this) }
    val permissionHelper by lazy { AppPreferences(this) }
    /**
     * Holds the stream subscriptions added by observeVideoDevice; onDestroy calls k() on it.
     */
    val compositeDisposable = g7.b_2(0)
    val glEs30Supported by lazy {
        // Naming VersionPatterns here forces that object to initialize before the check runs. The
        // lazy delegate caches the result after the first read.
        VersionPatterns.let {
            val activityManager: ActivityManager? = getSystemService(ActivityManager::class.java)
            // A missing ActivityManager or configuration info yields false.
            val configurationInfo = activityManager?.deviceConfigurationInfo
            // 0x30000 stands for OpenGL ES 3.0
            configurationInfo != null && configurationInfo.reqGlEsVersion >= 0x30000
        }
    }

    abstract fun initViews()
    abstract fun createController(): TextSetter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        p4.a_2.a(s5.a_2.a)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.k()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppLog.logger.debug("onNewIntent(): $intent")
        // Storing the new intent lets later findUsbDevice calls see its device.
        setIntent(intent)
        (intent?.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE))?.let { usbService.withApi(ClickActionCallback(this, it)) }
    }

    override fun onStart() {
        AppLog.logger.debug("onStart()")
        super.onStart()
        // This pairs with disconnectDevices in onStop, so devices are held only while the activity
        // is started.
        usbService.withApi { it.connectDevices() }
    }

    override fun onStop() {
        AppLog.logger.debug("onStop()")
        super.onStop()
        usbService.withApi { it.disconnectDevices() }
    }

    override fun onUsbDeviceAttached(api: ServiceApi, device: UsbDevice) {
        AppLog.logger.info("Attached UsbDevice: %s", device.usbIdString())
        api.requestUsbPermission(device)
    }

    /**
     * The intent's device is kept only if the service still lists it; otherwise the first listed
     * device or null is returned. For example, if the intent names a device that has since been
     * unplugged, the first of the remaining devices is returned.
     */
    fun ServiceApi.findUsbDevice(): UsbDevice? {
        val device = intent?.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
        return if (device == null || !devices().contains(device)) {
            devices().firstOrNull()
        } else device
    }

    /**
     * The resulting subscription joins compositeDisposable so it ends with the activity. Failures
     * go to VideoDeviceErrorHandler together with the intent.
     */
    fun observeVideoDevice(api: ServiceApi, videoDevice: VideoDevice, intent: Intent?) {
        p7.h_2(
            p7.j_2(e8.c_2.h(videoDevice).l(v7.a_2.b), f7.a_2.a()),
            VideoDeviceMapper(videoDevice, api)
        )
            .b(
                ConstantRunnable.ZERO_TASK,
                VideoDeviceErrorHandler(videoDevice, intent, this)
            )
            .let { compositeDisposable.b(it) }
    }

    fun ServiceApi.requestUsbPermission(device: UsbDevice) {
        // Unsupported devices only produce a status text and are never opened.
        if (!isSupported(device)) {
            createController().setTextIfChanged(getString(R.string.device_not_supported))
        } else when {
            // On API 28 and up the device is not opened here. The activity, as PermissionCallback,
            // receives the CAMERA result.
            Build.VERSION.SDK_INT >= 28 -> {
                val permissionRequest = PermissionUtil.PermissionRequest(Manifest.permission.CAMERA)
                permissionRequest.callback(this@UsbCameraActivity)
                permissionRequest.request(this@UsbCameraActivity)
            }
            else -> openDevice(device)
        }
    }
}
