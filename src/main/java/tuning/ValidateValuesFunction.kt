/*
 * Wraps WhiteBalance.Companion.validateValues as a bound function object that reads the list
 * elements at indices 2, 3 and 4 as shorts and checks them.
 */
package tuning

import java.util.Objects
import runtime.functions.BoundFunctionReference

/*synthetic*/ internal class ValidateValuesFunction(receiver: Any?) : BoundFunctionReference(receiver, WhiteBalance.Companion::class.java, "validateValues", "validateValues(Ljava/util/List;)Z"), (Any?) -> Any? {
  override fun invoke(p0: Any?): Any? {
      val list = p0 as List<*>
      Objects.requireNonNull(receiver as WhiteBalance.Companion?)
      val low = (list[2] as Number).toShort()
      val high = (list[3] as Number).toShort()
      val last = (list[4] as Number).toShort()
      // For example, 500, 900, 1 fails because 900 is below 1024.
      return low < high && high >= 1024 && last > 0
   }
}
