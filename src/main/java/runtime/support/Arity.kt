/*
 * Declares a read-only arity count, which FunctionBase implements for lambda objects.
 */
package runtime.support

interface Arity<out R> {
    val arity: Int
}
