/*
 * Base for loaders that return shader text for a path, holding the Android context.
 */
package app.asset

import android.content.Context

abstract class ShaderLoader(val context: Context) {

    abstract fun load(path: String): String
}
