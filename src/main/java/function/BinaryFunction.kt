/*
 * A single-method interface mapping two arguments to one result, usable with lambdas.
 */
package function

fun interface BinaryFunction<P1, P2, R> {
    fun apply(p1: P1, p2: P2): R
}
