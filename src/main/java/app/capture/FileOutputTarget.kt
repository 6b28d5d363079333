/*
 * Writes recordings straight to a file path, used by OutputTarget.create before Android Q. open()
 * makes sure the parent directory exists and then wraps the file in a FileHandle. The handle
 * exposes the file descriptor for writing and hands publish() back to its target. Publishing asks
 * the media scanner to index the finished file.
 */
package app.capture

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.StatFs
import java.io.File
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import pl.seltavan.dvr.StorageException

internal class FileOutputTarget(val context: Context, val file: File) :
    OutputTarget() {

    @Throws(FileNotFoundException::class, StorageException::class)
    override fun open(): OutputHandle {
        ensureParentDirectory()
        // Mode "rw" creates the file if it is missing and keeps it open for both reading and
        // writing.
        return FileHandle(RandomAccessFile(file, "rw"), this)
    }

    @Throws(StorageException::class)
    fun ensureParentDirectory() {
        val parentFile = file.parentFile!!
        // Throws only when the directory is missing and mkdirs() fails. Readability is checked
        // before writability, so an unreadable directory reports "cantRead" even if it is also
        // unwritable.
        if (!parentFile.isDirectory && !parentFile.mkdirs()) {
            val canRead = parentFile.canRead()
            val canWrite = parentFile.canWrite()
            if (!canRead) throw StorageException(parentFile, "cantRead")
            else if (!canWrite) throw StorageException(parentFile, "cantWrite")
        }
    }

    @Throws(StorageException::class)
    override fun getStatFs(): StatFs {
        val parentFile = file.parentFile!!
        // The directory is created first so StatFs is given a path that exists.
        ensureParentDirectory()
        return StatFs(parentFile.absolutePath)
    }

    override fun delete(): Boolean {
        return file.delete()
    }

    override val uri: Uri
        get() = Uri.fromFile(file)

    override fun publish() {
        // The scan broadcast makes the finished file visible to gallery apps through the media
        // store.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    }

    override fun toString(): String {
        return file.toString()
    }

    /**
     * Ties the open RandomAccessFile to its target so that a caller holding only the handle can
     * still publish.
     */
    class FileHandle(val randomAccessFile: RandomAccessFile, val target: FileOutputTarget) :
        OutputHandle {

        @get:Throws(IOException::class)
        override val fileDescriptor: FileDescriptor
            get() = randomAccessFile.fd

        override fun close() {
            randomAccessFile.close()
        }

        override fun publish() {
            target.publish()
        }
    }
}
