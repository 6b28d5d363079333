package app.coroutines

import n9.j0_2

/**
 * Simple priority heap.
 * Elements are ordered according to the order
 * dictated by their [Comparable] interface.
 */
internal class PriorityHeap<T> where T : HeapNode, T : Comparable<T> {
    /**
     * Volatile, so isEmpty reads the latest size without locking.
     */
    @Volatile
    private var _size = 0
    @JvmField
    var heap: Array<T?>? = null

    /**
     * Adds a new element to this heap; the element must be a [j0_2.a_2].
     *
     * Complexity: O(log(N))
     */
    @Suppress("UNCHECKED_CAST")
    fun add(node: T) {
        // Any other HeapNode type fails here with ClassCastException.
        val task = node as j0_2.a_2
        task.setHeap(this)
        // The array is created on first add with room for 4.
        var heap = heap ?: (arrayOfNulls<HeapNode>(4) as Array<T?>).also { heap = it }
        if (_size >= heap.size) {
            // Capacity doubles when full: 4, 8, 16 and so on.
            heap = heap.copyOf(_size * 2)
            this.heap = heap
        }
        val index = _size++
        heap[index] = node
        // The index is set before sifting, and swap keeps it in step afterwards.
        task.b = index
        siftUp(index)
    }

    /**
     * Removes the element at [index] from this heap
     *
     * Complexity: O(log(N))
     */
    fun removeAt(index: Int): T = heap!!.let { heap ->
        val now = --_size
        // Removing the last slot itself needs no reordering.
        if (index < now) {
            // Move the last element into the freed slot and restore the heap order
            swap(index, now)
            val parent = (index - 1) / 2
            if (index > 0 && heap[index]!! < heap[parent]!!) {
                swap(index, parent)
                siftUp(parent)
            } else {
                siftDown(index)
            }
        }

        // After the move, the removed node sits at the old last slot; it is detached and the slot
        // cleared.
        heap[_size]!!.apply {
            setHeap(null)
            setIndex(-1)
            heap[_size] = null
        }
    }

    /**
     * Removes minimal element from this heap
     *
     * Complexity: O(log(N))
     */
    fun poll(): T? = synchronized(this) { if (_size > 0) removeAt(0) else null }

    fun siftUp(index: Int) {
        var i = index
        while (i > 0) {
            heap!!
            val parent = (i - 1) / 2
            // Stops once the parent is not larger, so equal keys are never swapped.
            if (heap!![parent]!! <= heap!![i]!!) return
            swap(i, parent)
            i = parent
        }
    }

    private fun siftDown(index: Int) {
        var i = index
        while (true) {
            var left = 2 * i + 1
            if (left >= _size) return

            heap!!
            val right = left + 1
            // Picks the smaller child, preferring the left child when they are equal.
            if (right < _size && heap!![right]!! < heap!![left]!!) {
                left = right
            }

            if (heap!![i]!! <= heap!![left]!!) return
            swap(i, left)
            i = left
        }
    }

    fun swap(i: Int, j: Int) {
        heap!!
        val firstNode = heap!![j]!!
        val secondNode = heap!![i]!!
        heap!![i] = firstNode
        heap!![j] = secondNode
        firstNode.setIndex(i)
        secondNode.setIndex(j)
    }

    /**
     * Null when the array was never created or slot 0 is empty.
     */
    fun peek(): T? = heap?.get(0)
    fun isEmpty(): Boolean = _size == 0
}
