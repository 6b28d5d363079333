/*
 * Builds a one-line label for an audio device: a short tag for its type, then its product name
 * and, where available, its address.
 */
package app.camera.settings

import android.media.AudioDeviceInfo
import android.os.Build
import java.util.Locale

/**
 * Describes an [AudioDeviceInfo] in a more human-like format.
 */
fun AudioDeviceInfo.describe(): CharSequence {
    val sb = StringBuilder()
    // Types without a tag fall back to their raw number, so type 99 reads "unknown:99"; Locale.US
    // keeps the digits ASCII.
    sb.append(when (type) {
        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "bt_a2dp"
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "bt_sco_hs"
        AudioDeviceInfo.TYPE_BUILTIN_MIC -> "mic"
        AudioDeviceInfo.TYPE_USB_ACCESSORY -> "usb_accessory"
        AudioDeviceInfo.TYPE_USB_DEVICE -> "usb_device"
        AudioDeviceInfo.TYPE_WIRED_HEADSET -> "headset"
        AudioDeviceInfo.TYPE_LINE_ANALOG -> "line"
        AudioDeviceInfo.TYPE_TELEPHONY -> "telephony_rx"
        AudioDeviceInfo.TYPE_DOCK -> "dock_headset"
        AudioDeviceInfo.TYPE_FM_TUNER -> "fm_tuner"
        AudioDeviceInfo.TYPE_TV_TUNER -> "tv_tuner"
        AudioDeviceInfo.TYPE_REMOTE_SUBMIX -> "remote_submix"
        AudioDeviceInfo.TYPE_BUS -> "bus"
        AudioDeviceInfo.TYPE_IP -> "ip"
        AudioDeviceInfo.TYPE_LINE_DIGITAL -> "spdif"
        else -> java.lang.String.format(Locale.US, "unknown:%d", type)
    })
    if (productName.isNotBlank()) {
        sb.append(' ')
        sb.append(productName)
    }
    // AudioDeviceInfo.getAddress exists only from Android P, and USB devices are left without an
    // address; a wired headset with a blank name and address reads just "headset".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        if (type != AudioDeviceInfo.TYPE_USB_DEVICE) {
            if (address.isNotBlank()) {
                sb.append(" (")
                        .append(address)
                        .append(')')
            }
        }
    }
    // The builder itself is returned as the CharSequence.
    return sb
}
