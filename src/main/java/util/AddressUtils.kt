package util

/**
 * Audio device addresses (a Bluetooth MAC, a USB card and device) compare without regard to case.
 */
object AddressUtils {
    fun matchesAddress(deviceAddress: String, storedAddress: String?): Boolean =
        deviceAddress.equals(storedAddress, ignoreCase = true)
}
