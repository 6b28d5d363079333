package util

import android.media.MediaCodecInfo
import android.media.MediaCodecList

/**
 * Finds the device's encoders.
 */
object VideoProfiler {
    /**
     * The first encoder that takes mimeType, or null when there is none.
     */
    @JvmStatic
    fun selectCodec(mimeType: String): MediaCodecInfo? =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
            info.isEncoder && info.supportedTypes.any { it.equals(mimeType, ignoreCase = true) }
        }
}
