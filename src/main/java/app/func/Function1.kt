/*
 * Single-method interface mapping one argument to a result; as a fun interface it accepts lambdas.
 */
package app.func

fun interface Function1<P, R> : Function<R> {
    fun apply(arg: P): R
}
