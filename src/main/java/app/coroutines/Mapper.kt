package app.coroutines

import n9.y

/**
 * Maps an `Any?` value to another value.
 */
abstract class Mapper {

    /**
     * Receives any value, null included, and may return null.
     */
    abstract fun transform(value: Any?): Any?

    final override fun toString(): String =
        "${this::class.java.simpleName}@${y.k(this)}"

}
