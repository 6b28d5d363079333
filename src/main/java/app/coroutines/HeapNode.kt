/*
 * Nodes record their PriorityHeap and slot; removal sets null and -1.
 */
package app.coroutines

/**
 * Element of a [PriorityHeap].
 */
internal interface HeapNode {
    fun setHeap(heap: PriorityHeap<*>?)
    fun setIndex(index: Int)
    fun getIndex(): Int
    fun getHeap(): PriorityHeap<*>?
}
