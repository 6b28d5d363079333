/*
 * Manages Crashlytics diagnostics for the connected USB video device. Custom keys describing the
 * device are set by `setUsbDeviceKeys` and cleared by `resetCrashKeys`. `writeDeviceLog` has the
 * device dump its state to a file and copies that file line by line into the Crashlytics log. The
 * enable and disable methods switch analytics, crash and performance collection together.
 */
package app.diagnostics

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.N
import android.os.Build.VERSION_CODES.O
import app.utils.describeUsbDevice
import app.utils.usbIdString
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import pl.seltavan.jni.VideoDevice
import java.io.File

object CrashlyticsHelper {
    /**
     * Resets the custom keys describing the USB device and the GL frame rate.
     */
    @JvmStatic
    fun resetCrashKeys() {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // Clears the same five USB keys that setUsbDeviceKeys writes, using empty strings and
        // zeros; the VR feature keys are left as they were.
        crashlytics.setCustomKey("usb_device_id", "")
        crashlytics.setCustomKey("usb_device_name", "")
        crashlytics.setCustomKey("usb_device_class", 0)
        crashlytics.setCustomKey("usb_device_subclass", 0)
        crashlytics.setCustomKey("usb_device_protocol", 0)
        crashlytics.setCustomKey("gl_avg_fps", Double.NaN)
    }

    @JvmStatic
    fun writeDeviceLog(context: Context, videoDevice: VideoDevice) {
        // The name is the vendor and product ids in zero-padded hex: vendor 4660 and product 22136
        // give "1234:5678".
        val file = File(context.noBackupFilesDir, String.format("%04x:%04x", videoDevice.vendorId, videoDevice.productId))
        val crashlytics = FirebaseCrashlytics.getInstance()
        try {
            videoDevice.dumpTo(file)
            // Each line of the dump becomes a separate Crashlytics log entry.
            file.forEachLine(action = CrashLogAction(crashlytics))
        } catch (e: Exception) {
            crashlytics.recordException(e)
        } finally {
            // The dump file is deleted even when dumping or reading fails.
            file.delete()
        }
    }

    @JvmStatic
    fun enableCrashReporting() {
        Firebase.analytics.setAnalyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true)
    }

    @JvmStatic
    fun disableCrashReporting() {
        Firebase.analytics.setAnalyticsCollectionEnabled(false)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false)
    }

    /**
     * Stores details of the USB device as custom keys and as an analytics user property.
     */
    @JvmStatic
    fun setUsbDeviceKeys(usbDevice: UsbDevice, context: Context) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        val usbId = usbDevice.usbIdString
        crashlytics.setCustomKey("usb_device_id", usbId)
        crashlytics.setCustomKey("usb_device_name", usbDevice.describeUsbDevice(context))
        crashlytics.setCustomKey("usb_device_class", usbDevice.deviceClass)
        crashlytics.setCustomKey("usb_device_subclass", usbDevice.deviceSubclass)
        crashlytics.setCustomKey("usb_device_protocol", usbDevice.deviceProtocol)
        // FEATURE_VR_MODE_HIGH_PERFORMANCE exists only from API 24, so the key is skipped on older
        // devices.
        if (SDK_INT >= N) {
            crashlytics.setCustomKey("android.hardware.vr.high_performance",
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE))
        }
        // FEATURE_VR_HEADTRACKING needs API 26.
        if (SDK_INT >= O) {
            crashlytics.setCustomKey("android.hardware.vr.headtracking",
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_VR_HEADTRACKING))
        }
        // The USB id is also stored as an analytics user property, so analytics events can be
        // grouped by device.
        Firebase.analytics.setUserProperty("usb_device_id", usbId)
    }
}
