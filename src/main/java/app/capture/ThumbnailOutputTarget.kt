package app.capture

import android.graphics.Bitmap
import android.net.Uri
import u7.p_2

class ThumbnailOutputTarget(targetWidth: Int, targetHeight: Int, target: OutputTarget) :
    StillCapture(targetWidth, targetHeight, target) {

    val enabled: Boolean = true

    /**
     * Each read of this property builds a new p_2 around loadThumbnail().
     */
    override val imageFlow: p_2<Pair<Uri, Bitmap>>
        get() = p_2.f { loadThumbnail() }

    /**
     * Always returns true.
     */
    override fun delete(): Boolean {
        return enabled
    }

    companion object {

        @JvmField
        val defaultFlags = 0
    }
}
