/*
 * Audio source configuration that carries no device, unlike AudioConfig.
 */
package app.capture

internal object NoAudioConfig : AudioSourceConfig()
