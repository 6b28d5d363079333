/*
 * Gives Crashlytics, Analytics and Performance Monitoring device context so that crash reports can
 * be tied to the attached USB camera. logUsbDevice sets per-device custom keys and user
 * properties, and resetCrashlyticsKeys puts those keys back to empty values. recordDeviceDump
 * copies a native dump of the video device and the optional audio device into the Crashlytics log
 * through a temporary file. The enable and disable functions switch all three collectors together.
 */
package app.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.os.Build
import app.util.device.CameraUtils
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import pl.seltavan.jni.AudioDevice
import pl.seltavan.jni.VideoDevice
import java.io.File

/**
 * Overwrites every custom key that logUsbDevice writes, plus gl_avg_fps, so a later report carries
 * blank device values instead of the last ones set.
 */
fun resetCrashlyticsKeys() {
    FirebaseCrashlytics.getInstance().apply {
        setCustomKey("usb_device_id", "")
        setCustomKey("usb_device_name", "")
        setCustomKey("usb_device_class", 0)
        setCustomKey("usb_device_subclass", 0)
        setCustomKey("usb_device_protocol", 0)
        setCustomKey("gl_avg_fps", Double.NaN)
    }
}

fun recordDeviceDump(context: Context, videoDevice: VideoDevice, audioDevice: AudioDevice?) {
    // The file is named after the vendor and product ids in hex, padded to four digits: 0x1234 and
    // 0xab give "1234:00ab".
    val name = String.format("%04x:%04x", videoDevice.vendorId, videoDevice.productId)
    // Files in noBackupFilesDir are left out of Android backups.
    val dumpFile = File(context.noBackupFilesDir, name)
    val crashlytics = FirebaseCrashlytics.getInstance()
    try {
        videoDevice.dumpToFile(dumpFile)
        if (audioDevice != null) {
            audioDevice.dumpToFile(dumpFile)
        }
        // Each line of the dump becomes a separate Crashlytics log entry, attached to the next
        // report.
        dumpFile.forEachLine { line: String ->
            crashlytics.log(line)
        }
    } catch (e: Exception) {
        // A failure while dumping or reading is recorded as a non-fatal exception instead of
        // reaching the caller.
        crashlytics.recordException(e)
    } finally {
        // Runs on success and on failure alike, so no dump file is left behind.
        dumpFile.delete()
    }

}

/**
 * Analytics, Crashlytics and performance collection are switched together; disableCrashReporting must
 * mirror this.
 */
fun enableCrashReporting() {
    Firebase.analytics.setAnalyticsCollectionEnabled(true)
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true)
}

fun disableCrashReporting() {
    Firebase.analytics.setAnalyticsCollectionEnabled(false)
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
    FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false)
}

fun logUsbDevice(usbDevice: UsbDevice, context: Context) {
    val deviceId = CameraUtils.vendorProductId(usbDevice)

    FirebaseCrashlytics.getInstance().run {
        setCustomKey("usb_device_id", deviceId)
        setCustomKey("usb_device_name", CameraUtils.describeUsbDevice(usbDevice, context))
        setCustomKey("usb_device_class", usbDevice.deviceClass)
        setCustomKey("usb_device_subclass", usbDevice.deviceSubclass)
        setCustomKey("usb_device_protocol", usbDevice.deviceProtocol)
    }

    // FEATURE_VR_MODE_HIGH_PERFORMANCE exists only from API 24, hence the version check. The
    // feature string itself serves as the key name.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FirebaseCrashlytics.getInstance()
            .setCustomKey(
                PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE,
                context.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_VR_MODE_HIGH_PERFORMANCE)
            )
    }

    // FEATURE_VR_HEADTRACKING was added in API 26, so older releases skip this key.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        FirebaseCrashlytics.getInstance()
            .setCustomKey(
                PackageManager.FEATURE_VR_HEADTRACKING,
                context.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_VR_HEADTRACKING)
            )
    }

    // User properties tie the device to Analytics users as well, not only to crash reports.
    Firebase.analytics
        .setUserProperty("usb_device_id", deviceId)

    Firebase.analytics
        .setUserProperty("usb_device_name", CameraUtils.describeUsbDevice(usbDevice, context))
}
