package pl.seltavan.config

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/**
 * Defines supported video encoding formats.
 *
 * This enum specifies the available video codecs along with their MIME types and
 * corresponding file extensions.
 *
 * @property mimeType The MIME type identifier for the codec
 * @property fileExtension The standard file extension for containers using this codec
 */
enum class VideoCodec(val mimeType: String, val fileExtension: String) {
    /**
     * H.264 (Advanced Video Coding)
     */
    H264("video/avc", ".mp4"),

    /**
     * H.265 (High Efficiency Video Coding)
     */
    H265("video/hevc", ".mp4"),

    /**
     * VP8
     */
    VP8("video/x-vnd.on2.vp8", ".webm");


    /**
     * Returns the capabilities of the first encoder that supports [mimeType].
     */
    @Suppress("NewApi")
    fun findCodecCapabilities(): MediaCodecInfo.CodecCapabilities {
        // 0 is MediaCodecList.REGULAR_CODECS, so only codecs meant for regular playback and
        // encoding are listed.
        val codecList = MediaCodecList(0)
        // The first matching encoder in platform order wins. The !! below throws if no encoder
        // supports mimeType, so callers must expect that.
        val encoderInfo = codecList.codecInfos.filter { it.isEncoder }
            .firstOrNull {
                // Compared case-insensitively because codecs may report types in a different case.
                it.supportedTypes.any { type ->
                    type?.equals(mimeType, ignoreCase = true) ?: false }
            }!!
        return encoderInfo.getCapabilitiesForType(mimeType)
    }

    /**
     * Gives VideoCodec.Companion as a target for extension functions.
     */
    companion object
}
