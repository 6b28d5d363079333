/*
 * Combines two bit sets, so 5 and 2 give 7.
 */
package app.camera.settings

object FlagUnion : (Int, Int) -> Int {
    override fun invoke(v1: Int, v2: Int) = v1 or v2
}
