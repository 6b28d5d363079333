package app.capture

import android.media.AudioDeviceInfo

/**
 * Audio configuration that records from the given audio device.
 */
internal data class AAudioConfig(val audioDevice: AudioDeviceInfo) : AudioConfig2()
