/*
 * Reference-counts a GL handle: the count starts at one, and only the release that drops it to
 * zero deletes the handle and marks the resource invalid.
 */
package gltexture

import java.util.concurrent.atomic.AtomicInteger

abstract class GlResource {
    val refCount = AtomicInteger(1)
    var handle = -1
    var valid = true

    abstract fun deleteHandle(handle: Int)
    abstract fun unbind()

    fun addRef() {
        check(valid) { "Unable to addRef, the resource is not valid." }
        refCount.incrementAndGet()
    }

    fun release() {
        // Any other release only unbinds.
        if (!valid || refCount.decrementAndGet() != 0) {
            unbind()
            return
        }
        deleteHandle(handle)
        handle = -1
        valid = false
    }
}
