/*
 * Couples a program builder with a sorted, duplicate-free set of define strings and a
 * name-to-program map.
 */
package app.asset

import android.opengl.GLES20
import app.asset.Shader.ShaderSource
import java.util.TreeSet

class ShaderSourceSet(val builder: ShaderProgram.ProgramBuilder) {
    val pending = mutableMapOf<String, ShaderProgram>()

    fun setLookup(s: String) {
        // Takes effect only if a fragment source is already registered; it queues the path s under
        // the include key "lookup".
        builder.shaders[GLES20.GL_FRAGMENT_SHADER]?.let {
            it.pendingIncludes["lookup"] = s
        }
    }

    val defines: TreeSet<String> = sortedSetOf()

    fun addDefine(s: String) {
        defines.add(s)
    }
}
