/*
 * Int iterator whose next() forwards to the subclass's nextElement().
 */
package collections

abstract class NextIterator : Iterator<kotlin.Int> {
  abstract fun nextElement(): Int

  override operator fun next(): Int =
    nextElement()
}
