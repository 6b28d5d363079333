/*
 * Decodes two bytes as a little-endian signed 16-bit value.
 */
package app.util

class ShortDecoder {

    fun decodeShort(bytes: ByteArray): Short {
        // The low byte is bytes[0]; for example bytes 0x34 and 0x12 give 0x1234. The array needs
        // at least two bytes.
        return ((bytes[0].toInt() and 0xFF) or (bytes[1].toInt() and 0xFF shl 8)).toShort()
    }

}
