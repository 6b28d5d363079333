/*
 * Class provider that wraps a Java Class; equality and hash follow that Class, and toString notes
 * that reflection is unavailable.
 */
package runtime.functions

internal class ClassReference(private val jClass: Class<*>) : ClassProvider {

    override fun equals(other: Any?) = other is ClassReference && jClass == other.jClass

    override fun hashCode() = jClass.hashCode()

    override fun toString(): String = jClass.toString() + " (Kotlin reflection is not available)"

    override fun getJClass(): Class<*> = jClass
}
