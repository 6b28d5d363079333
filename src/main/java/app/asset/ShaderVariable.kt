/*
 * Describes a named shader variable whose type and count are fixed.
 */
package app.asset


class ShaderVariable(val name: String, componentType: Class<*>) {
    val dataType = 1
    val count = 2
    val normalized = false

    override fun toString(): String {
        return "[$name; $dataType x$count ]"
    }
}
