/*
 * Describes one vertex attribute by component type, component count, normalization flag and name;
 * each component type carries its byte size and its GLES20 type constant.
 */
package app.gl

import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.GL_UNSIGNED_BYTE
import android.opengl.GLES20.GL_UNSIGNED_SHORT

class VertexAttribute(
    val type: ComponentType,
    val count: Int,
    val normalized: Boolean,
    val name: String,
    dummy: Class<*>
) {
    enum class ComponentType(val componentSize: Int, val glType: Int) {
        FLOAT(4, GL_FLOAT),
        USHORT(2, GL_UNSIGNED_SHORT),
        UBYTE(1, GL_UNSIGNED_BYTE);
    }

    override fun toString(): String {
        return "[$name; ${type.name} x$count ]"
    }
}
