package uvc

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Turns the little-endian bytes of a UVC control into its value and back.
 */
interface Converter<T : Number> {
    fun decode(data: ByteArray): T

    fun encode(value: T): ByteArray
}

private fun ByteArray.le() = ByteBuffer.wrap(this).order(ByteOrder.LITTLE_ENDIAN)

private fun buffer(size: Int) = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)

/** Two-byte controls (brightness, contrast, hue, saturation, sharpness, white balance temperature). */
class IntConverter : Converter<Short> {
    override fun decode(data: ByteArray) = data.le().short

    override fun encode(value: Short): ByteArray = buffer(2).putShort(value).array()
}

/** One-byte controls (auto-exposure mode, white balance auto). */
class CameraControlConverter : Converter<Byte> {
    override fun decode(data: ByteArray) = data[0]

    override fun encode(value: Byte) = byteArrayOf(value)
}

/** Four-byte controls (exposure time); [signed] 0 reads them unsigned, capped at Int.MAX_VALUE. */
class ByteConverter(private val signed: Int) : Converter<Int> {
    override fun decode(data: ByteArray): Int {
        val value = data.le().int
        return if (signed == 0 && value < 0) Int.MAX_VALUE else value
    }

    override fun encode(value: Int): ByteArray = buffer(4).putInt(value).array()
}
