/*
 * Adds a single two-float attribute named a_position to a vertex layout; SpriteTransform registers
 * it first.
 */
package app.render

import app.asset.ShaderVariable
import app.asset.VertexFormat
import org.joml.Vector2f

object PositionLayoutInit: (VertexFormat.VertexLayout) -> Unit {
    override fun invoke(layout: VertexFormat.VertexLayout) {
        layout.add(ShaderVariable("a_position", Vector2f::class.java))
    }
}
