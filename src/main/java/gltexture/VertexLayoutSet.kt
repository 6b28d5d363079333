/*
 * Describes vertex buffer layouts. Each layout is tied to a slot, and its stride grows as
 * attributes are added.
 */
package gltexture

import app.gl.VertexAttribute

class VertexLayoutSet(val layouts: List<VertexLayout>) {
    class VertexLayout(val slot: Int) {
        var stride = 0
        val attributes = arrayListOf<VertexAttribute>()

        fun addAttribute(attribute: VertexAttribute) {
            // Attributes are packed in the order they are added, with no padding: a count of 3
            // with a type size of 4 adds 12 to the stride.
            stride += attribute.count * attribute.type.size
            attributes += attribute
        }

        override fun toString(): String {
            val builder = StringBuilder()
            builder.append("layout ")
            builder.append(slot)
            builder.append(" { ")
            attributes.forEach {
                builder.append(it.toString())
                // Puts a separator between attributes but not after the last one.
                if (it != attributes.last()) {
                    builder.append(", ")
                }
            }
            builder.append(" }")
            return builder.toString()
        }
    }
}
