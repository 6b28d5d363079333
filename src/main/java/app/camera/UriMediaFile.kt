/*
 * Treats a content URI as a media file and uses the context's content resolver to delete it or
 * open it read-write. Opening returns a handle that exposes and closes the descriptor. The
 * handle's scanMedia call goes to the onFileClosed hook, which does nothing unless a subclass
 * overrides it.
 */
package app.camera

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.FileDescriptor
import java.io.FileNotFoundException

open class UriMediaFile(context: Context, private val uri: Uri) : MediaFile() {
  private val resolver = context.contentResolver

  /**
   * True only when at least one row was deleted.
   */
  override fun delete() = resolver.delete(uri, null, null) > 0

  override fun getUri() =uri

  @Throws(FileNotFoundException::class)
  override fun openFile() = resolver.openFileDescriptor(uri, "rw", null).run {
      // The resolver can return null, and that case is turned into the declared exception.
      if(this == null) throw FileNotFoundException("A file with given uri is unavailable")
      DescriptorHandle(this, this@UriMediaFile)
    }

  class DescriptorHandle(private val descriptor: ParcelFileDescriptor, private val owner: UriMediaFile) : RecordingOutput {
    override fun scanMedia() = owner.onFileClosed()

    override fun fileDescriptor(): FileDescriptor = descriptor.fileDescriptor
    override fun close() = descriptor.close()
  }

  protected open fun onFileClosed() {}

  override fun toString() = uri.toString()
}
