/*
 * A single default source hands out ints from the calling thread's own Random, held in a
 * ThreadLocalRandomSource built once when the companion initializes.
 */
package app.holder

import app.platform.PlatformSupport
import java.io.Serializable
import java.util.Objects
import java.util.Random

abstract class RandomSource {

    companion object DefaultRandomSource : RandomSource(), Serializable {

        private val instance: RandomSource

        init {
            Objects.requireNonNull(PlatformSupport.implementations)
            instance = ThreadLocalRandomSource()
        }

        /**
         * Returns the next `Int` value of the current thread's random number generator.
         */
        fun nextInt(): Int {
            // The cast relies on instance being the ThreadLocalRandomSource created in init.
            val random: Random = (instance as ThreadLocalRandomSource).implStorage.get()
            return random.nextInt()
        }
    }

}
