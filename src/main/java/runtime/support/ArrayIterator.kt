/*
 * Walks an array in index order; next past the end restores index, then throws
 * NoSuchElementException.
 */
package runtime.support

class ArrayIterator<T>(private val array: Array<T>) :
  Iterator<T> {

    private var index = 0

    override fun hasNext() =
      index < array.size

    override fun next() =
      try {
          array[index++]
      } catch (e: ArrayIndexOutOfBoundsException) {
          index--
          throw NoSuchElementException(e.message)
      }
}
