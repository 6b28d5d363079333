/*
 * Identifies an audio input by type, id and address so it can be found again later. Instances come
 * from AudioSourceFactory.create, are compared on all three fields, and findDevice resolves them
 * against the inputs AudioManager currently lists.
 */
package app.camera.settings

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import util.AddressUtils

class AudioSource(val type: Int, val id: Int, val address: String?) {

    /**
     * Returns the first input of the same type that also shares the id or, from Android P with a
     * stored address, whose address AddressUtils.matchesAddress accepts; null when none qualifies.
     * A stored id 7 still finds a device now listed as 9 when the addresses match.
     */
    fun findDevice(context: Context): AudioDeviceInfo? {
        val manager = context.getSystemService(AudioManager::class.java)
        for (device in manager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            if (device.type == type) {
                // Before Android P, or without a stored address, a matching type is enough
                if (device.id == id || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || TextUtils.isEmpty(address) ||
                    AddressUtils.matchesAddress(device.address, address)
                ) {
                    return device
                }
            }
        }
        return null
    }

    override fun toString(): String = "AudioSource(type=$type, id=$id, address=$address)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioSource) return false

        if (type != other.type) return false
        if (id != other.id) return false
        if (address != other.address) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + id
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

    companion object AudioSourceFactory {
        fun create(audioDeviceInfo: AudioDeviceInfo): AudioSource {
            return when {
                // The address is read only from Android P, where AudioDeviceInfo.getAddress
                // exists; earlier sources keep null.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> AudioSource(audioDeviceInfo.type, audioDeviceInfo.id, audioDeviceInfo.address)
                else -> AudioSource(audioDeviceInfo.type, audioDeviceInfo.id, null)
            }
        }
    }

}
