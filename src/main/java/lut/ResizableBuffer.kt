package lut

class ResizableBuffer {
  val kind: Int
  var size: Int
  var capacity: Int
  var data: Any?

  constructor(size: Int, kind: Int) {
    this.kind = kind
    this.size = size

    // kind 1 holds size^3 entries, any other kind holds size entries, three floats each
    capacity = when (kind) {
      // For example, size 17 with kind 1 gives 17 * 17 * 17 * 3 = 14739 floats.
      1 -> size * 3 * size * size
      else -> size * 3
    }
    this.data = FloatArray(capacity)
  }

  constructor() {
    this.kind = 2
    this.size = 0
    this.capacity = 0
    this.data = arrayOfNulls<Any>(16)
  }

  /**
   * Doubles the backing array, placing the elements from [size] onward first and those before [size] after them.
   */
  fun grow() {
    // This cast holds only after the no-arg constructor; the sized constructor stores a
    // FloatArray.
    val data = data as Array<*>
    val oldCapacity = data.size
    val newCapacity = oldCapacity shl 1

    val newData = arrayOfNulls<Any>(newCapacity)
    // For example, capacity 16 and size 5: elements 5..15 move to 0..10 and elements 0..4 move to
    // 11..15.
    data.copyInto(newData, 0, size)
    data.copyInto(newData, oldCapacity - size, 0, size)
    this.data = newData
    size = 0
    capacity = oldCapacity
  }
}
