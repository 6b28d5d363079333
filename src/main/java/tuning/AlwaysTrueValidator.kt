/*
 * A list predicate that accepts every list, whatever it holds.
 */
package tuning

/*synthetic*/ internal object AlwaysTrueValidator : (List<*>) -> Boolean {
   override fun invoke(it: List<*>): Boolean {
      return true;
   }
}
