/*
 * Clears the bits of flag from i, so 7 and 2 give 5.
 */
package app.camera.settings

object FlagSubtraction : (Int, Int) -> Int {
    override fun invoke(i: Int, flag: Int) = i and flag.inv()
}
