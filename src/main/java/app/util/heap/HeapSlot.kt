/*
 * Pairs a g8.f_2 owner with a slot array of the given size and an index that starts at 0.
 */
package app.util.heap

class HeapSlot(
  val owner: g8.f_2, size: Int
) {
  var slots: Array<Any?> = arrayOfNulls(size)
  var index: Int = 0
}
