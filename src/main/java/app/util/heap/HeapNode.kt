/*
 * Lets HeapQueue record each element's array slot and owning queue.
 */
package app.util.heap

interface HeapNode {
  var index: Int
  var heap: HeapQueue<*>?
}
