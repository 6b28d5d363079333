/*
 * Three-argument function type that only extends Function<R> and declares no method.
 */
package app.func

interface Function3<A, B, C, R> : Function<R>
