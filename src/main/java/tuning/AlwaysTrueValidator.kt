package tuning

import runtime.functions.LambdaBase

/*synthetic*/ internal object AlwaysTrueValidator : LambdaBase(1), (List<*>) -> Boolean {
   /**
    * Accepts every list, so validation passes whenever all device queries succeed.
    */
   override fun invoke(it: List<*>): Boolean {
      return true;
   }
}
