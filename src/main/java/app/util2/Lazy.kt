/*
 * Declares a generic interface with a value getter and an isInitialized flag.
 */
package app.util2

interface Lazy<T> {
    fun getValue(): T
    val isInitialized: Boolean
}
