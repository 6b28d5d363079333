/*
 * Gives each thread its own java.util.Random, created lazily on that thread's first getRandom
 * call.
 */
package random

import java.util.Random

class ThreadRandom : JavaRandomSource() {

    private val storage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override fun getRandom(): Random {
        return storage.get()
    }
}
