/*
 * Double-checked locking: _value starts as y.e, and any other reference counts as initialized, so
 * reads after that skip the lock. The initializer runs once and is then dropped.
 */
package v8

import java.io.Serializable
import n9.y

/**
 * Lazy implementation that runs its initializer only once,
 * synchronizing on itself.
 */
public class LazyValue<out T>(
    initializer: () -> T,
) : Lazy<T>,
    Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = y.e
    /**
     * Locking on this means outside code synchronizing on the instance contends with
     * initialization.
     */
    private val lock = this

    @Suppress("UNCHECKED_CAST")
    public override val value: T get() {
        val result: Any? = _value
        if (result !== y.e) {
            return result as T
        }
        synchronized(lock) {
            val newResult: Any? = _value
            // This second check under the lock lets only the first thread run the initializer;
            // later threads return its result.
            if (newResult !== y.e) return newResult as T
            val ourInitializer: () -> T = initializer!!
            val smartResult = ourInitializer()
            _value = smartResult
            // Nulling the initializer releases whatever its lambda captured.
            initializer = null
            return smartResult
        }
    }

    override fun isInitialized(): Boolean = _value !== y.e

    /**
     * Reads value only when already set, so toString never triggers initialization.
     */
    override fun toString(): String =
        if (_value !== y.e) value.toString() else "Lazy value not initialized yet."
}
