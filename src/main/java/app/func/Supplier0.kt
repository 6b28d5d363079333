/*
 * No-argument fun interface whose get2 yields R; AnimatorEndCallback calls it when an animation
 * ends.
 */
package app.func

fun interface Supplier0<R> : Function<R> {
    fun get2(): R
}
