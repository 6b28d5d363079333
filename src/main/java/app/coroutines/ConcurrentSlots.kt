package app.coroutines

import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Growable array of slots; the backing array is replaced by a larger copy when an index past its end is set.
 */
internal class ConcurrentSlots<T>(initialSize: Int) {
    /**
     * Volatile, so get sees the newest backing array once set replaces it.
     */
    @Volatile
    private var array: AtomicReferenceArray<T> = AtomicReferenceArray(initialSize)

    /**
     * An index past the current capacity reads as null instead of throwing.
     */
    operator fun get(index: Int): T? {
        val array = array
        return if (index < array.length()) array.get(index) else null
    }

    operator fun set(index: Int, value: T) {
        var array = array
        val oldSize = array.length()
        if (index < oldSize) {
            array[index] = value
            return
        } else {
            // Grow to at least twice the current size
            val newSize2 = (index + 1).coerceAtLeast(oldSize * 2)
            // Example: capacity 4 and index 10 give max(11, 8) = 11 slots.
            val newArray = AtomicReferenceArray<T>(newSize2)
            for (j in 0 until oldSize) {
                newArray[j] = array[j]
            }
            newArray[index] = value
            // Published only after the old slots and the new value are copied in.
            this.array = newArray
        }
    }

    /**
     * Current capacity of the backing array.
     */
    fun size(): Int = array.length()


}
