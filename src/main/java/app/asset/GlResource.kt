/*
 * Reference-counted base for GL objects, where each subclass stores its GL name in handle and
 * supplies how to delete and unbind it. The count starts at 1 for the creator, addRef raises it,
 * and close lowers it.
 */
package app.asset

import java.util.concurrent.atomic.AtomicInteger

abstract class GlResource {
    val refCount = AtomicInteger(1)
    @JvmField
    var handle: Int = -1
    var valid = true

    abstract fun delete(id: Int)
    abstract fun unbind()

    fun tryAddRef(): Boolean {
        if (valid) {
            // a reference count that already dropped to 0 must not be revived
            val old = refCount.getAndIncrement()
            // An old count of 0 or less means the object was already released, so the increment is
            // undone and the caller gets no reference.
            if (old <= 0) {
                // try to rollback
                refCount.lazySet(0)
                return false
            }

            return true
        }

        return false
    }

    fun addRef() = check(tryAddRef()) { "Unable to addRef, the resource is not valid." }

    fun close() {
        // Only the close that brings the count to 0 deletes the object; for example, count 1, then
        // addRef gives 2, the first close gives 1 and only unbinds, and the second close gives 0
        // and deletes.
        if (valid && refCount.decrementAndGet() == 0) {
            delete(handle)
            handle = -1
            valid = false
        } else {
            unbind()
        }
    }
}
