/*
 * A factory that builds a MaterialRenderer from a Context; a lambda can implement it.
 */
package app.render

import android.content.Context

fun interface MaterialComposer {
    fun compose(context: Context): MaterialRenderer
}
