/*
 * Audio configuration that makes the recorder capture video only.
 */
package app.camera

object NoAudioSource : AudioConfig()
