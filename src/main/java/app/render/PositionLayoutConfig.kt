/*
 * Adds the two-component a_position attribute, which is layout entry 0 in FrameRenderer.
 */
package app.render

import app.asset.ShaderVariable
import app.asset.VertexFormat.VertexLayout
import org.joml.Vector2f

object PositionLayoutConfig : (VertexLayout) -> Unit {
    override fun invoke(builder: VertexLayout) {
        builder.add(ShaderVariable("a_position", Vector2f::class.java))
    }
}
