/*
 * Captures single frames from an ImageReader surface sized to the video stream and writes them as
 * JPEG to an OutputTarget. Reader callbacks run on one shared daemon IO thread and normally go to
 * EventStore.listener. loadThumbnail swaps in a listener that passes the next frame's bitmap
 * through a one-slot queue, restores the shared listener, then saves. saveBitmap opens the target
 * and compresses into it; on success it closes and then publishes, and on failure it closes,
 * deletes the target and rethrows.
 */
package app.capture

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import pl.seltavan.jni.VideoDevice
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ArrayBlockingQueue

/**
 * Abstraction for creating single still images.
 */
abstract class StillCapture(
    private val width: Int,
    private val height: Int,
    private val target: OutputTarget,
) {
    /**
     * Becomes true only after a completed write and publish; subclasses can read it but not set
     * it.
     */
    protected var saved = false
        private set
    // PixelFormat.RGBA_8888 is not an ImageFormat constant, which lint reports as a wrong constant.
    @SuppressLint("WrongConstant")
    protected val imageReader: ImageReader =
        ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1)
    /**
     * Frames rendered into this surface arrive at imageReader, which holds at most one image at a
     * time.
     */
    val surface: Surface = imageReader.surface
    /**
     * All reader callbacks post to the shared ioThread, so the blocking take in loadThumbnail must
     * be called from another thread or the callback can never run.
     */
    private val handler = Handler(ioThread.looper)

    abstract fun delete(): Boolean

    abstract val imageFlow: Single<Pair<Uri, Bitmap>>

    init {
        imageReader.setOnImageAvailableListener(EventStore.listener, handler)
    }

    protected fun saveBitmap(bitmap: Bitmap) {
        val outputHandle = target.open()
        try {
            FileOutputStream(outputHandle.fileDescriptor).use { output ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
            }
        } catch (e: Throwable) {
            // Closing first releases the descriptor before the partial output is deleted; the
            // rethrow leaves saved false.
            outputHandle.close()
            target.delete()
            throw e
        }
        outputHandle.close()
        // Reached only when compression finished without throwing and the descriptor is already
        // closed.
        outputHandle.publish()
        saved = true
    }

    /**
     * Blocks until the next frame reaches the reader, saves it as JPEG and returns the target's
     * URI with the bitmap; later frames are discarded again.
     */
    protected fun loadThumbnail(): Pair<Uri, Bitmap> {
        // Capacity one: offer drops a frame that arrives while a bitmap is still waiting, and take
        // blocks until one arrives.
        val frames = ArrayBlockingQueue<Bitmap>(1)
        imageReader.setOnImageAvailableListener({ reader ->
            reader.acquireLatestImage()?.use { image -> frames.offer(image.imageToBitmap()) }
        }, handler)
        val bitmap = frames.take()
        // Restored before the JPEG write so later frames stop being converted into bitmaps.
        imageReader.setOnImageAvailableListener(EventStore.listener, handler)
        saveBitmap(bitmap)
        return Pair(target.uri, bitmap)
    }

    companion object {
        /**
         * Started once with the companion and shared by every capture; as a daemon it does not
         * keep the process alive.
         */
        private val ioThread = HandlerThread("IO Still Thread").apply {
            isDaemon = true
            start()
        }
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

        fun createCapture(device: VideoDevice, target: OutputTarget): StillCapture {
            val activeStream = device.streams.getOrNull(0)
            // Requires stream 0 to exist with an open device and a non-zero native handle,
            // otherwise throws IllegalStateException.
            check(activeStream?.let { it.device.isOpen && it.nativeHandle != 0L } == true) {
                "video stream is not active"
            }
            // Stream dimensions size the ImageReader, so captured frames match the stream
            // resolution.
            return ThumbnailOutputTarget(
                activeStream.width,
                activeStream.height,
                target,
            )
        }

        fun Image.imageToBitmap(): Bitmap {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val plane = planes[0]
            // Pixels per row including padding: rowStride 2560 with pixelStride 4 gives 640, which
            // equals width 640 and takes the single-copy path.
            val pixels = plane.rowStride / plane.pixelStride
            if (pixels == width) {
                bitmap.copyPixelsFromBuffer(planes[0].buffer)
            } else {
                // Rows are padded, so copy them one by one and swap red and blue.
                val array = IntArray(pixels)
                val intBuffer = plane.buffer.asIntBuffer()
                for (i in 0 until height) {
                    // Reads one padded row; minOf keeps the last row from reading past the buffer
                    // when it ends short of a full stride.
                    intBuffer.get(array, 0, minOf(pixels, intBuffer.remaining()))
                    repeat(pixels) { k ->
                        val r = Color.red(array[k])
                        val g = Color.green(array[k])
                        // Alpha is forced to 255 whatever the source value.
                        array[k] = Color.argb(255, Color.blue(array[k]), g, r)
                    }
                    // Only the first width entries are written, so the padding pixels at the row
                    // end are dropped.
                    bitmap.setPixels(array, 0, width, 0, i, width, 1)
                }
            }
            return bitmap
        }
    }
}
