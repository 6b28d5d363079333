/*
 * A closeable output exposing a writable descriptor and a media-scan request.
 */
package app.camera

import java.io.Closeable
import java.io.FileDescriptor

interface RecordingOutput : Closeable {
  val fileDescriptor: FileDescriptor
  fun scanMedia()
}
