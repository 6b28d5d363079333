package app.util

/**
 * A value that may be absent: EMPTY holds none.
 */
class OptionalValue<out T>(@JvmField val value: T?) {
    companion object {
        @JvmField
        val EMPTY = OptionalValue<Nothing>(null)
    }
}
