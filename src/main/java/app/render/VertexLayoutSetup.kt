/*
 * Declares one vec2 attribute, a_position, from which QuadRenderer builds its VertexFormat.
 */
package app.render

import app.asset.ShaderVariable
import app.asset.VertexFormat
import org.joml.Vector2f

val VertexLayoutSetup: VertexFormat.Layout.() -> Unit = {
    add(ShaderVariable("a_position", Vector2f::class.java))
}
