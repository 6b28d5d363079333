/*
 * Holds still-image size and compression patterns, both empty vals from construction onward.
 */
package pl.seltavan.jni

import androidx.annotation.Keep

@Keep
class StillImageDesc {
    @JvmField
    val imageSizePatterns = arrayOf<StillSize>()

    @JvmField
    val compressionPatterns = byteArrayOf()

}
