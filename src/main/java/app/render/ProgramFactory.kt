package app.render

import android.content.Context

/**
 * Creates a ShaderProgram for a given context.
 */
interface ProgramFactory {
    fun create(context: Context): ShaderProgram
}
