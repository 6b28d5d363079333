/*
 * Adds the two-component a_texCoord0 attribute, which is layout entry 1 in FrameRenderer.
 */
package app.render

import app.asset.ShaderVariable
import app.asset.VertexFormat.VertexLayout
import org.joml.Vector2f

object TexCoordLayoutConfig : (VertexLayout) -> Unit {
    override fun invoke(builder: VertexLayout) {
        builder.add(ShaderVariable("a_texCoord0", Vector2f::class.java))
    }
}
