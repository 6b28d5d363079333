/*
 * Wraps a Java class, takes equality and hashing from that class alone, and renders it with a note
 * that Kotlin reflection is unavailable.
 */
package runtime.support

class JavaClassReference(override val jClass: Class<*>, moduleName: String) : JavaClassContainer {
    override fun equals(other: Any?): Boolean = other is JavaClassReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = jClass.toString() + " (Kotlin reflection is not available)"
}
