/*
 * Describes one video stream format and the frames it offers. The GUID property turns 16 raw bytes
 * into a UUID, and colorFormat matches that UUID against the ColorFormat singletons. defaultFrame
 * resolves a 1-based index into frameDescs. Equality rests only on formatIndex, which FrameDesc
 * equality builds on.
 */
package pl.seltavan.jni

import androidx.annotation.Keep
import com.google.common.base.MoreObjects
import com.google.common.primitives.Longs
import java.util.UUID

@Keep
class FormatDesc {
    companion object {
        const val UVC_VS_UNDEFINED: Int = 0x00
        const val UVC_VS_INPUT_HEADER: Int = 0x01
        const val UVC_VS_OUTPUT_HEADER: Int = 0x02
        const val UVC_VS_STILL_IMAGE_FRAME: Int = 0x03
        const val UVC_VS_FORMAT_UNCOMPRESSED: Int = 0x04
        const val UVC_VS_FRAME_UNCOMPRESSED: Int = 0x05
        const val UVC_VS_FORMAT_MJPEG: Int = 0x06
        const val UVC_VS_FRAME_MJPEG: Int = 0x07
        const val UVC_VS_FORMAT_MPEG2TS: Int = 0x0a
        const val UVC_VS_FORMAT_DV: Int = 0x0c
        const val UVC_VS_COLORFORMAT: Int = 0x0d
        const val UVC_VS_FORMAT_FRAME_BASED: Int = 0x10
        const val UVC_VS_FRAME_FRAME_BASED: Int = 0x11
        const val UVC_VS_FORMAT_STREAM_BASED: Int = 0x12
    }

    var vsType: Int = 0

    var formatIndex: Byte = 0

    var aspectRatioX: Int = 0

    var aspectRatioY: Int = 0

    var interlaceFlags: Int = 0

    var copyProtect: Int = 0

    var variableSize: Int = 0

    var bitsPerPixel: Int = 0

    var flags: Int = 0

    var defaultFrameIndex: Int = 0

    var matrixCoefficients: Int = 0

    var transferCharacteristics: Int = 0

    var colorPrimaries: Int = 0

    // ------------- frames -------------
    var frameDescs: Array<FrameDesc> = arrayOf<FrameDesc>()

    /**
     * Plain public field with no accessors; null means no still-image description is attached.
     */
    @JvmField
    var stillImageDesc: StillImageDesc? = null

    private val guidFormat = ByteArray(16)

    /**
     * Bytes 0–7 become the high long and bytes 8–15 the low long, each read big-endian by
     * Longs.fromBytes. For example, bytes 01 02 … 10 give 01020304-0506-0708-090a-0b0c0d0e0f10.
     */
    private val GUID: UUID
        private get() {
            return UUID(
                Longs.fromBytes(guidFormat[0], guidFormat[1], guidFormat[2], guidFormat[3], guidFormat[4], guidFormat[5], guidFormat[6], guidFormat[7]),
                Longs.fromBytes(guidFormat[8], guidFormat[9], guidFormat[10], guidFormat[11], guidFormat[12], guidFormat[13], guidFormat[14], guidFormat[15])
            )
        }

    /**
     * Linear search for the first singleton whose GUID equals this one by value. With no match, a
     * new UNKNOWN is built on every call.
     */
    val colorFormat:ColorFormat get() {
        val guid = GUID

        val obj = listOf<ColorFormat>(
            ColorFormat.MJPEG,
            ColorFormat.YUY2,
            ColorFormat.UYVY,
            ColorFormat.NV12,
            ColorFormat.NV21,
            ColorFormat.I420,
            ColorFormat.M420,
            ColorFormat.Y800,
            ColorFormat.Y8,
            ColorFormat.H264,
            ColorFormat.H265,
            ColorFormat.RGB24,
            ColorFormat.RGB32).find { color ->
            color.guid == guid
        }

        return obj ?: ColorFormat.UNKNOWN(guid);
    }

    /**
     * The index is treated as 1-based: 3 selects frameDescs[2], while 0 or 1 select frameDescs[0].
     * An index past the end, such as 9 with four frames, also falls back to frameDescs[0]. An
     * empty frameDescs throws ArrayIndexOutOfBoundsException.
     */
    val defaultFrame: FrameDesc
        get() {
            val index: Int = Math.max(0, defaultFrameIndex - 1)
            val frame: FrameDesc = if (index < frameDescs.size) frameDescs[index] else frameDescs[0]
            return frame
        }

    /**
     * Recomputes GUID and colorFormat, including the list search, on every call.
     */
    override fun toString(): String {
        val helper = MoreObjects.toStringHelper(this)
        helper.add("vsType", vsType)
        helper.add("bitsPerPixel", bitsPerPixel)
        helper.add("flags", flags)
        helper.add("GUID", GUID)
        helper.add("color", colorFormat)
        helper.add("aspectRatio", "$aspectRatioX:$aspectRatioY")
        return helper.toString()
    }

    /**
     * Only formatIndex counts, so descriptions with the same index but different GUIDs or frames
     * are equal. hashCode uses the same value to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            if (other !is FormatDesc) false else formatIndex.toInt() == other.formatIndex.toInt()
        }
    }

    override fun hashCode(): Int {
        return formatIndex.toInt()
    }

}
