package v8

import java.io.Serializable

/**
 * Describes the result of an operation; a failed one is held as [Failure].
 *
 * @param T type of the result.
 */
public class Outcome<out T> : Serializable {
    /**
     * Represents a failed call result.
     *
     * @property exception the exception that caused the failure.
     */
    public class Failure(
        public val exception: Throwable,
    ) : Serializable {
        override fun toString(): String = "Failure($exception)"

        /**
         * Two failures are equal only when their exceptions are equal, which for most throwables
         * means the same instance.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception

        override fun hashCode(): Int = exception.hashCode()
    }

    /**
     * exceptionOf accepts any value; only a Failure yields an exception, and everything else, null
     * included, yields null.
     */
    public companion object {
        /**
         * Returns the exception of [result] if it represents a [Failure],
         * or `null` otherwise.
         */
        @JvmStatic
        public fun exceptionOf(result: Any?): Throwable? = (result as? Failure)?.exception
    }
}
