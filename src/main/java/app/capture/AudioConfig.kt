/*
 * Audio source configuration that records from one given input device.
 */
package app.capture

import android.media.AudioDeviceInfo

internal data class AudioConfig(val audioDevice: AudioDeviceInfo) : AudioSourceConfig()
