package app.camera.settings

import app.lut.MetaLut
import pl.seltavan.jni.VideoDevice
import pl.seltavan.jni.VideoStream

data class DeviceConfig(val vendorId: Int, val productId: Int) {
    var codecId = 0
    var profile = 0
    var streamKey = -1

    var minBitrate = -1
    var maxBitrate = -1
    var bitrate = -1
    var frameRate = 2
    var keyFrameInterval = -1

    var width = -1
    var height = -1
    var aspectRatio: AspectRatio = DefaultAspectRatio

    var rangeSpec: MetaLut? = null

    /**
     * streamKey -1 matches any mode; otherwise the low byte must equal mode and the next byte
     * depth, e.g. 0x0203 means depth 2, mode 3.
     */
    internal fun matches(stream: VideoStream?): Boolean {
        return when {
            stream == null -> false
            else -> (streamKey == -1 || (stream.mode == streamKey.toByte() && stream.depth == (streamKey shr 8).toByte()))
                    && stream.codec == codecId && stream.fps == frameRate
        }
    }

    /**
     * Bitrate, size and key frame interval are left out, so configs that differ only in those
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other is DeviceConfig -> vendorId == other.vendorId
                    && productId == other.productId
                    && streamKey == other.streamKey
                    && codecId == other.codecId
                    && aspectRatio == other.aspectRatio
                    && profile == other.profile
                    && frameRate == other.frameRate
                    && rangeSpec == other.rangeSpec
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Hashes a subset of the fields equals compares (aspectRatio is omitted), so equal configs
        // always hash alike.
        return listOf(vendorId, productId, streamKey, codecId, profile, frameRate, rangeSpec).hashCode()
    }

    override fun toString(): String {
        return "DeviceConfig(vendorId=$vendorId, productId=$productId)"
    }

    fun toStreamConfig(device: VideoDevice): FormatFrameSelection {
       return FormatFrameSelection.select(device.formats, streamKey)
    }
}
