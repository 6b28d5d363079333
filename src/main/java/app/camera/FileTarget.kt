/*
 * A media target backed by a plain file. open creates any missing parent directories and opens the
 * file read-write, exposing its descriptor to the recorder. The returned output closes the file
 * and broadcasts a media-scanner request for its file URI.
 */
package app.camera

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StatFs
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import java.io.RandomAccessFile

class FileTarget(val context: Context, val file: File) : MediaFile() {

  class FileRecordingOutput(private val file: RandomAccessFile, private val target: FileTarget) : RecordingOutput {
    override fun scanMedia() {
      target.context.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", target.uri))
    }

    override val fileDescriptor: FileDescriptor
      get() = file.fd

    override fun close() {
      return file.close()
    }
  }

  override val uri: Uri
    get() = Uri.fromFile(file)

  override fun open(): FileRecordingOutput {
    val dir = file.parentFile!!
    // An IOException is thrown only when the parent is not a directory and cannot be created; a
    // file with no parent fails earlier at the !!.
    if (!dir.isDirectory && !dir.mkdirs()) {
      throw IOException("Unable to create target recording directory. $dir (canRead=${dir.canRead()}, canWrite=${dir.canWrite()})")
    }
    val fileStream = RandomAccessFile(file, "rw")
    return FileRecordingOutput(fileStream, this)
  }

  override fun delete(): Boolean {
    return file.delete()
  }

  override fun statFs(): StatFs? {
    return StatFs(file.absolutePath)
  }

  override fun toString(): String {
    return file.toString()
  }
}
