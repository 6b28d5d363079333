/*
 * Keeps a binary min-heap in a growable array, ordered by each element's compareTo. Every move
 * goes through swap, which keeps each node's index equal to its slot, so removeAt can be given a
 * node's stored index. add sets the node's heap link, and removeAt clears it.
 */
package app.util.heap

/**
 * very simple heap implementation.
 */
open class HeapQueue<T> where T : HeapNode, T : Comparable<T> {

  var items: Array<T?>? = null
    private set;

  @Volatile
  private var _size = 0

  val size: Int
    get() = _size

  fun add(item: T) {
    item.heap = this
    var arr = items
    if (arr == null) {
      // The capacity starts at 4 and doubles each time an add finds the array full: 4, 8, 16.
      arr = arrayOfNulls<HeapNode>(4) as Array<T?>
      items = arr
    } else if (_size >= arr.size) {
      arr = arr.copyOf(_size * 2)
      items = arr
    }
    val len = _size
    _size++
    arr[len] = item
    item.index = len
    siftUp(len)
  }

  /**
   * Yields the smallest element, or null when the heap is empty or before the first add, since
   * removal nulls the vacated slot.
   */
  fun peek(): T? {
    val arr = items
    return arr?.get(0)
  }

  fun removeAt(index: Int): T {
    val arr = items!!
    _size--
    if (index < _size) {
      swap(index, _size)
      val parent = (index - 1) / 2
      // The last element, moved into the hole, sifts up if it is smaller than its new parent and
      // otherwise sifts down past any smaller child.
      if (index > 0 && arr[index]!! < arr[parent]!!) {
        swap(index, parent)
        siftUp(parent)
      } else {
        val half = _size / 2
        var i = index
        while(i < half) {
          val left = 2 * i + 1
          var min = left
          val right = left + 1
          if (right < _size && arr[right]!! < arr[left]!!) {
            min = right
          }
          if (arr[i]!! <= arr[min]!!) {
            break
          }
          swap(i, min)
          i = min
        }
      }
    }
    val node = arr[_size]!!
    node.heap = null
    node.index = -1
    arr[_size] = null
    return node
  }

  fun siftUp(index: Int) {
    val arr = items!!
    var i = index
    while (i > 0) {
      val parent = (i - 1) / 2
      if (arr[parent]!! > arr[i]!!) {
        swap(i, parent)
        i = parent
      } else {
        break
      }
    }
  }

  fun swap(i: Int, j: Int) {
    val arr = items!!
    val t = arr[j]!!
    val u = arr[i]!!
    arr[i] = t
    arr[j] = u
    t.index = i
    u.index = j
  }
}
