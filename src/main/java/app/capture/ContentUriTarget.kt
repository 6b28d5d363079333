/*
 * Output target backed by a content URI: open wraps a read-write descriptor in a ContentUriSession
 * or throws FileNotFoundException, and delete reports whether any row was removed.
 */
package app.capture

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException

open class ContentUriTarget(
    context: Context,
    final override val uri: Uri,
) : OutputTarget() {
    protected val resolver: ContentResolver = context.contentResolver

    final override fun delete() = resolver.delete(uri, null, null) > 0

    final override fun open(): OutputHandle =
        resolver.openFileDescriptor(uri, "rw", null)?.let { descriptor ->
            ContentUriSession(descriptor, this)
        } ?: throw FileNotFoundException("A file with given uri is unavailable")

    final override fun toString(): String = uri.toString()

    /**
     * No-op by default; unlike the other overrides it is not final, so subclasses can add a
     * publish step.
     */
    override fun publish() = Unit
}
