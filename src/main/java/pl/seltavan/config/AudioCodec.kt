package pl.seltavan.config

/**
 * Lists supported audio encoding formats.
 *
 * Each format specifies its MIME type for use with the MediaCodec API.
 */
enum class AudioCodec(val mimeType: String) {
    /**
     * These must match the platform's MediaFormat MIME strings, or no codec is found.
     */
    AAC("audio/mp4a-latm"),
    VORBIS("audio/vorbis")
}
