package app.capture

import android.graphics.Bitmap
import android.net.Uri
import io.reactivex.rxjava3.core.Single

class ThumbnailOutputTarget(targetWidth: Int, targetHeight: Int, target: OutputTarget) :
    StillCapture(targetWidth, targetHeight, target) {

    val enabled: Boolean = true

    /**
     * Each read of this property builds a new Single around loadThumbnail().
     */
    override val imageFlow: Single<Pair<Uri, Bitmap>>
        get() = Single.fromCallable { loadThumbnail() }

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
