/*
 * Packs a three-part version, each part from 0 to 255, into one integer that is used for ordering,
 * equality and hashing.
 */
package app.util2

class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    private val code: Int

    init {
        require(
            !(major < 0 || major > 0xff || minor < 0 || minor > 0xff || patch < 0 || patch > 0xff),
            lazyMessage = { "Version components are out of range: $major.$minor.$patch" })
        // For example, 1.5.31 packs to 0x01051F (66847). The range check keeps the parts from
        // overlapping, so the subtraction in compareTo cannot overflow.
        code = major shl 16 or (minor shl 8) or patch
    }

    override fun compareTo(other: Version): Int = code - other.code

    override fun equals(other: Any?): Boolean = (other as? Version)?.code == code
    override fun hashCode(): Int = code

    override fun toString(): String = "$major.$minor.$patch"

    companion object {
        val DEFAULT: Version = Version(1, 5, 31)
    }
}
