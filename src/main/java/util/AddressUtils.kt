package util

/**
 * Compares device addresses (such as MAC addresses) whatever their letter case.
 */
object AddressUtils {
    @JvmStatic
    fun matchesAddress(address: String?, other: String?): Boolean = address.equals(other, ignoreCase = true)
}
