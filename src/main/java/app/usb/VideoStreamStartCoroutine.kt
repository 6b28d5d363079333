/*
 * A suspending wrapper that starts streaming the reader's own stream.
 */
package app.usb

internal suspend fun VideoStreamReader.startStreamCoroutine() {
  startStreaming(stream)
}
