/*
 * Exposes an opened content-URI descriptor as an OutputHandle; close releases the descriptor and
 * publish defers to the owning target.
 */
package app.capture

import android.os.ParcelFileDescriptor
import java.io.FileDescriptor

internal class ContentUriSession(
    private val descriptor: ParcelFileDescriptor,
    private val target: ContentUriTarget,
) : OutputHandle {
    override val fileDescriptor: FileDescriptor
        get() = descriptor.fileDescriptor

    override fun close() = descriptor.close()

    override fun publish() = target.publish()
}
