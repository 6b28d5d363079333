/*
 * Lists the supported video codecs with their MIME type, label and container defaults, and looks
 * up codec capabilities for each.
 */
package app.camera.settings

import android.media.MediaCodecInfo
import android.media.MediaFormat
import util.VideoProfiler

enum class VideoCodec(val mimeType: String, val displayName: String, val fileExtension: String = ".mp4", val defaultFlag: Int = 0, val audioMimeType: String = MediaFormat.MIMETYPE_AUDIO_AAC) {
    H264(MediaFormat.MIMETYPE_VIDEO_AVC,"H.264/AVC"),
    H265(MediaFormat.MIMETYPE_VIDEO_HEVC,"H.265/HEVC");

    /**
     * Requires VideoProfiler.selectCodec to return a codec for mimeType; a null result makes the
     * !! throw.
     */
    fun getCodecCapabilities(): MediaCodecInfo.CodecCapabilities {
        val codec: MediaCodecInfo = VideoProfiler.selectCodec(mimeType)!!
        return codec.getCapabilitiesForType(mimeType)
    }

}
