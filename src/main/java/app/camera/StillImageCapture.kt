/*
 * Captures single frames from a video device as bitmaps and saves them as full-quality JPEG media
 * files. create sizes an instance from the device's first active stream. The ImageReader behind
 * the exposed surface holds one image at a time, and its listener runs on one daemon thread that
 * every instance shares. imageToBitmap converts a reader image into a bitmap, and saveBitmap
 * writes that bitmap to the file and then triggers the media scan.
 */
package app.camera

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
import pl.seltavan.jni.VideoDevice
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

abstract class StillImageCapture(val width: Int, val height: Int, val file: MediaFile) {
  /**
   * Set only once the write, close and scan have all finished, so an exception along the way
   * leaves it false.
   */
  var saved = false

  @SuppressLint("WrongConstant")
  private val imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1)
  val surface: Surface = imageReader.surface

  private val handler = Handler(ioThread.looper)

  @Throws(FileNotFoundException::class)
  fun saveBitmap(bitmap: Bitmap) {
    val output = file.openFile()
    // 100 is the top JPEG quality, and use closes the stream even if compression throws.
    FileOutputStream(output.fileDescriptor()).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    output.close()
    // Called only after the handle has been closed.
    output.scanMedia()
    saved = true
  }

  abstract fun isAvailable(): Boolean
  abstract fun getFrames(): e7.p_2<e8.d_2<Uri, Bitmap?>>

  init {
    imageReader.setOnImageAvailableListener(DiscardingImageListener, handler)
  }

  companion object {
    fun create(device: VideoDevice, file: MediaFile): StillImageCapture {
      val stream = device.streams.getOrNull(0)
      // Fails early without an active first stream, because that stream's size sets the reader's
      // dimensions.
      if (stream == null || !stream.isStreaming())
        throw IllegalStateException("video stream is not active")
      return PhotoItem(stream.width, stream.height, file)
    }

    fun imageToBitmap(image: Image): Bitmap {
      val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
      val plane = image.planes[0]
      // Pixels per row, padding included. For example, a rowStride of 4096 and a pixelStride of 4
      // give 1024, so a 1000-wide image takes the row-by-row path.
      val pixelVector = plane.rowStride / plane.pixelStride
      if (pixelVector == image.width) {
        bitmap.copyPixelsFromBuffer(image.planes[0].buffer)
      } else {
        // Row stride differs from the width: copy row by row, swapping red and blue
        val pixels = IntArray(pixelVector)
        plane.buffer.asIntBuffer().let { buffer ->
          repeat(image.height) { y ->
            buffer.get(pixels, 0, minOf(pixelVector, buffer.remaining()))
            for (x in 0 until pixelVector) {
              pixels[x] = pixels[x].let { Color.argb(0xFF, Color.blue(it), Color.green(it), Color.red(it)) }
            }
            // Only the first width pixels are written, which drops the row's padding.
            bitmap.setPixels(pixels, 0, image.width, 0, y, image.width, 1)
          }
        }
      }
      return bitmap
    }

    private val timestampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)

    /**
     * Started once when the companion initialises and shared by every instance's handler.
     */
    private val ioThread = HandlerThread("IO Still Thread").apply { isDaemon = true }.apply { start() }
  }
}
