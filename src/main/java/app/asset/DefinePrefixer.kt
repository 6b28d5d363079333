/*
 * Maps a definition such as "FOO 1" to "#define FOO 1".
 */
package app.asset

object DefinePrefixer : (String) -> String {
    override fun invoke(def: String): String {
        return "#define $def"
    }
}
