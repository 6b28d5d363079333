package app.asset

/**
 * The attributes of one vertex, in buffer order, as a layout adds them.
 */
class VertexFormat(val attributes: List<ShaderVariable>) {
    class Layout {
        val attributes = mutableListOf<ShaderVariable>()

        fun add(variable: ShaderVariable) {
            attributes.add(variable)
        }
    }

    class Builder {
        val attributes = mutableListOf<ShaderVariable>()

        fun layout(setup: Layout.() -> Unit) {
            attributes.addAll(Layout().apply(setup).attributes)
        }
    }
}
