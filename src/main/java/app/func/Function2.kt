/*
 * Two-argument fun interface returning R from apply, convertible from a lambda.
 */
package app.func

fun interface Function2<A, B, R> : Function<R> {
    fun apply(a: A, b: B): R
}
