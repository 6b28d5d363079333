/*
 * Holds the saved settings for one USB camera, identified by its vendor and product id. The
 * mutable fields select a video stream, which matches checks against a VideoStream and
 * toStreamConfig turns into a FormatFrameSelection. Other fields carry image adjustments, the
 * aspect ratio and the LUT. Equality uses the ids plus the stream, flip, aspect and LUT fields,
 * but not the image adjustments.
 */
package app.camera.settings

import app.lut.MetaLut
import pl.seltavan.jni.VideoDevice
import pl.seltavan.jni.VideoStream

data class DeviceConfig(@JvmField val vendorId: Int, @JvmField val productId: Int) {
    @JvmField var frameInterval = 0
    @JvmField var flipImage = 0
    @JvmField var selectedVideoConfig = -1

    @JvmField var gain = -1
    @JvmField var hue = -1
    @JvmField var brightness = -1
    /**
     * matches requires stream.index to equal this value.
     */
    @JvmField var mjpegOptions = 2
    @JvmField var sharpness = -1

    @JvmField var contrast = -1
    @JvmField var saturation = -1
    @JvmField var aspectRatio: AspectRatio = VideoAspectRatioProvider

    @JvmField var activeLUT: MetaLut? = null

    /**
     * selectedVideoConfig -1 matches any mode; otherwise the low byte must equal mode and the next byte
     * depth, e.g. 0x0203 means depth 2, mode 3.
     */
    fun matches(stream: VideoStream?): Boolean {
        // A null stream never matches; otherwise frameInterval and mjpegOptions must match even
        // when selectedVideoConfig is -1.
        return when {
            stream == null -> false
            else -> (selectedVideoConfig == -1 || (stream.frameIndex == selectedVideoConfig.toByte() && stream.formatIndex == (selectedVideoConfig shr 8).toByte()))
                    && stream.frameInterval == frameInterval && stream.index == mjpegOptions
        }
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other is DeviceConfig -> vendorId == other.vendorId
                    && productId == other.productId
                    && selectedVideoConfig == other.selectedVideoConfig
                    && frameInterval == other.frameInterval
                    && aspectRatio == other.aspectRatio
                    && flipImage == other.flipImage
                    && mjpegOptions == other.mjpegOptions
                    && activeLUT == other.activeLUT
            else -> false
        }
    }

    override fun hashCode(): Int {
        // aspectRatio is left out here; hashCode still agrees with equals, because configs that
        // are equal on more fields are also equal on these.
        return listOf(vendorId, productId, selectedVideoConfig, frameInterval, flipImage, mjpegOptions, activeLUT).hashCode()
    }

    override fun toString(): String {
        return "DeviceConfig(vendorId=$vendorId, productId=$productId)"
    }

    fun toStreamConfig(device: VideoDevice): FormatFrameSelection {
       // The same packed selectedVideoConfig value picks the format and frame from the device's
       // format list.
       return FormatFrameSelection.select(device.formats, selectedVideoConfig)
    }
}
