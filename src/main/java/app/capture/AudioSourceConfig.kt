package app.capture

/**
 * Where recorded audio comes from: NoAudioConfig, an Android input device (AudioConfig) or a USB
 * audio device (UsbAudioConfig).
 */
sealed class AudioSourceConfig
