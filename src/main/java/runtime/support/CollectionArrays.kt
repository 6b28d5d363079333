/*
 * Copies a collection into an array even if its size changes during iteration. The array is sized
 * from collection.size, grown by about half while the iterator still yields elements, and trimmed
 * when the iterator ends early; toTypedArray also reuses the caller's array when it fits.
 */
package runtime.support

import java.util.Arrays

// largest array size that is still allocated
private const val MAX_SIZE = Int.MAX_VALUE - 2

fun toObjectArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val it = collection.iterator()
    if (!it.hasNext()) {
        return EMPTY_ARRAY
    }
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            // check if collection has grown & grow the array to take the rest
            if (!it.hasNext()) {
                return result
            }
            // Grows by about 1.5x: size 4 gives (4*3+1) ushr 1 = 6. If 3*size+1 passes 32 bits,
            // newSize comes out no larger than size, so the MAX_SIZE cap applies.
            var newSize = result.size * 3 + 1 ushr 1
            if (newSize <= result.size) {
                if (result.size >= MAX_SIZE) throw OutOfMemoryError()
                newSize = MAX_SIZE
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!it.hasNext()) {
            // check if collection has shrunk & truncate if so
            return Arrays.copyOf(result, i)
        }
    }
}

private val EMPTY_ARRAY = arrayOfNulls<Any?>(0)

fun <T> toTypedArray(collection: Collection<T>, array: Array<T>): Array<T> {
    val size = collection.size
    var result: Array<T>
    if (size == 0) {
        result = array
        // Even for an empty collection, slot 0 of a non-empty array is set to null to mark the
        // end.
        if (result.size > 0) result[0] = null as T
    } else {
        val it = collection.iterator()
        if (!it.hasNext()) {
            result = array
            if (result.size > 0) result[0] = null as T
        } else {
            @Suppress("UNCHECKED_CAST")
            result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<T>
            var i = 0
            while (true) {
                result[i++] = it.next()
                if (i >= result.size) {
                    // check if collection has grown & grow the array to take the rest
                    if (!it.hasNext()) return result

                    var newSize = result.size * 3 + 1 ushr 1
                    if (newSize <= result.size) {
                        if (result.size >= MAX_SIZE) throw OutOfMemoryError()
                        newSize = MAX_SIZE
                    }
                    @Suppress("UNCHECKED_CAST")
                    result = Arrays.copyOf(result, newSize) as Array<T>
                } else if (!it.hasNext()) {
                    // check if collection has shrunk & truncate if so
                    if (result === array) {
                        // The caller's array keeps its old tail; the null right after the last
                        // element marks where the copy ends.
                        array[i] = null as T // null-terminate
                        return array
                    }
                    @Suppress("UNCHECKED_CAST")
                    return Arrays.copyOf(result, i) as Array<T>
                }
            }
        }
    }
    return result
}
