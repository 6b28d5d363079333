/*
 * Sends Firebase Analytics events from one shared object, each method building a single event
 * inside a parameter block. Only logEventWith consults Remote Config first, so it suits events
 * that must be switchable remotely. Its builder can be any (ParametersBuilder) -> Unit, such as
 * the logger classes in this package, because Kotlin accepts such a function where a receiver
 * lambda is expected.
 */
package app.analytics

import android.content.Intent
import app.lut.ColorLut
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.FormatDesc
import pl.seltavan.jni.VideoDevice

object AnalyticsLogger {

    /**
     * The Firebase instance is resolved on first use, so it is fetched only when an event is
     * logged.
     */
    val analytics: FirebaseAnalytics by lazy {
        Firebase.analytics
    }

    fun logOverlayMenuSelect(itemId: String) {
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT) {
            param(FirebaseAnalytics.Param.CONTENT_TYPE, "overlay_menu")
            param(FirebaseAnalytics.Param.ITEM_ID, itemId)
        }
    }

    fun logEventFlag(event: String, value: Boolean) {
        analytics.logEvent(event) {
            param("enabled", value.toString())
        }
    }

    fun logEventWith(event: String, builder: ParametersBuilder.() -> Unit) {
        // The event is dropped unless the Remote Config key "enable_" plus the event name reads
        // true. For example, the event "uvc_error" needs the key "enable_uvc_error".
        if (!FirebaseRemoteConfig.getInstance().getBoolean("enable_$event")) {
            return
        }

        analytics.logEvent(event) {
            builder()
        }
    }

    fun logLutImport(lut: ColorLut) {
        analytics.logEvent("lut_import") {
            // Produces "LUT1D(n)", "LUT3D(m)" or both run together, e.g. "LUT1D(256)LUT3D(33)". It
            // is an empty string when neither table exists.
            val nfo = StringBuilder()
            if (lut.lut1D != null) {
                nfo.append("LUT1D(").append(lut.lut1D.size).append(")")
            }
            if (lut.lut3D != null) {
                nfo.append("LUT3D(").append(lut.lut3D.size).append(")")
            }

            param("type", nfo.toString())
        }
    }

    fun logGalleryOpen(intent: Intent) {
        analytics.logEvent("on_open_gallery") {
            // A null action leaves the parameter out rather than sending an empty value.
            intent.action?.let { param("action", it) }
        }
    }

    fun logVideoDeviceConnected(device: VideoDevice) {
        analytics.logEvent("video_device_connected") {
            // A null format list yields an empty string.
            param("fmts", device.formats.orEmpty().joinToString(",", transform = FormatNameMapper))
            // Versions are sent as bare hex, e.g. 272 becomes "110".
            param("uvc_ver", String.format("%x", device.uvcVersion))
            param("usb_ver", String.format("%x", device.usbVersion))
        }
    }

    object FormatNameMapper : (FormatDesc) -> String {
        override fun invoke(desc: FormatDesc): String {
            // Unknown formats have no usable name, so their GUID identifies them instead.
            if (desc.colorFormat is ColorFormat.UNKNOWN) {
                return desc.colorFormat.guid.toString()
            }

            return desc.colorFormat.name
        }
    }

    fun logNotificationView(notificationId: Int, dontWarnAgain: Boolean) {
        // Ids 1 to 5 match those NotificationDialogFragment shows text for; any other id is
        // reported as "unknown".
        val parameterValue = when (notificationId) {
            1 ->
                "warn_skipped_frames"
            2 ->
                "warn_android_10"
            3 ->
                "warn_not_supported_opengl"
            4 ->
                "warn_decode_failure"
            5 ->
                "warn_usb30"
            else ->
                "unknown"
        }
        analytics.logEvent("view_notification") {
            param("name", parameterValue)
            param("dont_warn_again", dontWarnAgain.toString())
        }
    }

}
