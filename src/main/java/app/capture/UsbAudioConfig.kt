/*
 * Audio source configuration holding a single AudioDevice, with data-class equality.
 */
package app.capture

import pl.seltavan.jni.AudioDevice

data class UsbAudioConfig(val audioDevice: AudioDevice) : AudioSourceConfig()
