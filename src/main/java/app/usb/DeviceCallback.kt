/*
 * Re-resolves the router's output device whenever the system reports any audio devices added or
 * removed.
 */
package app.usb

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo

class DeviceCallback(private val owner: AudioRouter) : AudioDeviceCallback() {
    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
        owner.updateOutputDevice()
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
        owner.updateOutputDevice()
    }
}
