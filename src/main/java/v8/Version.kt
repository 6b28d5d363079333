/*
 * Version of three components, each 0 to 255, packed into one int that drives ordering, equality
 * and hashing.
 */
package v8

public class Version(
    public val major: Int,
    public val minor: Int,
    public val patch: Int,
) : Comparable<Version> {
    // All three components packed into one number, used for ordering and equality.
    public val code: Int

    init {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // Version 1.7.10 packs to 65536 + 1792 + 10 = 67338; each component fits in 8 bits, so no
        // two versions share a code.
        code = (major shl 16) + (minor shl 8) + patch
    }

    /**
     * Subtraction cannot overflow because every code lies between 0 and 16777215.
     */
    public override fun compareTo(other: Version): Int = code - other.code

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        val thatVersion = other as? Version ?: return false
        return code == thatVersion.code
    }

    public override fun hashCode(): Int = code

    public override fun toString(): String = "$major.$minor.$patch"

    companion object {
        val CURRENT = Version(1, 7, 10)
    }
}
