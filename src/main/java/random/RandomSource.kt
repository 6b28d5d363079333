/*
 * Defines a source of random ints whose default instance, Impl, holds no state and forwards every
 * call to the shared source that ThrowableSupport creates.
 */
package random

import java.io.Serializable
import platform.ThrowableSupport

abstract class RandomSource {

  abstract fun nextInt(): Int

  companion object {
    val DEFAULT = Impl()
    val SHARED = ThrowableSupport.current.createRandomSource()
  }

  class Impl : RandomSource(), Serializable {
    override fun nextInt(): Int {
      return SHARED.nextInt()
    }
  }
}
