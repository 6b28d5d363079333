/*
 * Reports app events to Firebase Analytics. The shared `analytics` instance is created on first
 * use. Each method builds a fresh Bundle of string parameters from its arguments and logs one
 * event under a fixed name, except `logToggle`, where the caller supplies the event name. No state
 * is kept between calls, and the methods can be called in any order.
 */
package app.diagnostics

import android.content.Intent
import android.os.Bundle
import app.camera.StoragePath
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import lut.ColorLut
import pl.seltavan.config.VideoCodec
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.VideoDevice

object AnalyticsEvents {
    val analytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }

    @JvmStatic
    fun logLutImport(lut: ColorLut) {
        val analytics = analytics
        val params = Bundle()
        val lut1D = lut.lut1D
        val lut3D = lut.lut3D
        var type = ""
        if (lut1D != null) {
            type += "LUT1D(" + lut1D.size.toString() + ')'
        }
        if (lut3D != null) {
            type += "LUT3D(" + lut3D.size.toString() + ')'
        }
        params.putString("type", type)
        analytics.logEvent("lut_import", params)
    }

    @JvmStatic
    fun logOpenGallery(intent: Intent) {
        val analytics = analytics
        val params = Bundle()
        // The action parameter is only added when the intent has an action; the event is logged
        // either way.
        intent.action?.let { action ->
            params.putString("action", action)
        }
        analytics.logEvent("on_open_gallery", params)
    }

    @JvmStatic
    fun logToggle(eventName: String, enabled: Boolean) {
        val analytics = analytics
        val params = Bundle()
        // Booleans are sent as the strings "true" or "false", not as numeric parameters.
        params.putString("enabled", enabled.toString())
        analytics.logEvent(eventName, params)
    }

    @JvmStatic
    fun logRecordVideo(codec: VideoCodec, width: Int, height: Int, fps: Int, recordAudio: Boolean, dst: StoragePath) {
        val analytics = analytics
        val params = Bundle()
        params.putString("video_codec", codec.mimeType)
        // Width 1920, height 1080 and fps 30 give "1920x1080@30".
        params.putString("stream_cfg", "${width}x${height}@${fps}")
        params.putString("usb_audio", recordAudio.toString())
        params.putString("relative_path", dst.relativePath)
        analytics.logEvent("on_rec_video", params)
    }

    @JvmStatic
    fun logVideoDeviceConnected(device: VideoDevice) {
        val analytics = analytics
        val params = Bundle()
        val formats = buildString {
            // Builds a comma-separated list of format names; a format whose color format is
            // UNKNOWN has no name, so its GUID string is used instead.
            device.availableFormats.forEachIndexed { index, format ->
                if (index > 0) append(",")
                val colorFormat = format.colorFormat
                val name = if (colorFormat is ColorFormat.UNKNOWN) {
                    colorFormat.guid.toString()
                } else {
                    colorFormat.name
                }
                append(name)
            }
        }
        params.putString("fmts", formats)
        // Formatted as lowercase hex without a prefix, so 272 becomes "110".
        val uvcVersion = String.format("%x", device.uvcVersion)
        params.putString("uvc_ver", uvcVersion)
        analytics.logEvent("video_device_connected", params)
    }

    @JvmStatic
    fun logNotification(id: Int, dontAskAgain: Boolean) {
        val analytics = analytics
        val params = Bundle()
        // Only ids 1 to 4 have names; any other id is reported as "unknown".
        val name = when (id) {
            2 -> "warn_android_10"
            3 -> "warn_not_supported_opengl"
            1 -> "warn_skipped_frames"
            4 -> "warn_decode_failure"
            else -> "unknown"
        }
        params.putString("name", name)
        params.putString("dont_warn_again", dontAskAgain.toString())
        analytics.logEvent("view_notification", params)
    }
}
