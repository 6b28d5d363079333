/*
 * Starts a video stream on a reader and then reports it. The stream dump is written to a temporary
 * file and copied line by line into the Crashlytics log. A video_stream_started analytics event
 * records the color format, matrix coefficients, size and frame rate, plus decoder details for
 * MJPEG. Listeners are told the stream started in a coroutine launched on the main thread, and
 * that coroutine's Job is returned.
 */
package app.usb

import android.os.Bundle
import app.util.FpsFormatter
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.VideoStream
import util.hasFlag

internal fun CoroutineScope.reportStreamStarted(stream: VideoStream, reader: VideoStreamReader): Job {
  Timber.d("[%s] %s", Thread.currentThread().name, "startStreaming.withContext")
  stream.start(reader)

  val context = reader.context
  // The file name is the stream size, for example 1920x1080, inside the app's no-backup directory.
  val outFile = File(context.noBackupFilesDir, String.format(Locale.US, "%dx%d", stream.width, stream.height))
  val crashlytics = FirebaseCrashlytics.getInstance()

  try {
    if (stream.dumpToFile(outFile)) {
      outFile.forEachLine { crashlytics.log(it) }
    }
  } catch (e: Exception) {
    crashlytics.recordException(e)
  } finally {
    // The file is deleted in every case, even when dumping or reading it throws.
    outFile.delete()
  }

  // Flag 4 is checked before flag 1, so a stream with both flags reports DYNAMIC; with neither
  // flag it reports HW_DECODER.
  val decoder = when {
    stream.index.hasFlag(4) -> "DYNAMIC"
    stream.index.hasFlag(1) -> "SW_DECODER"
    else -> "HW_DECODER"
  }
  val mjpegSlow = stream.index.hasFlag(2)
  val analytics = Firebase.analytics
  val bundle = Bundle()
  bundle.putString("color_fmt", stream.colorFormat2.name)
  val matrixCoefficients = stream.frameDesc.formatDesc.matrixCoefficients
  val matrixName = when (matrixCoefficients) {
    0 -> "Unspecified"
    1 -> "BT.709"
    2 -> "FCC"
    3 -> "BT.470-2 B, G"
    4 -> "BT.601"
    5 -> "SMPTE 240M"
    else -> "Reserved: $matrixCoefficients"
  }
  bundle.putString("mat_coefs", matrixName)
  bundle.putString("stream_cfg", "${stream.width}x${stream.height}@${FpsFormatter.formatFps(stream.frameInterval)}")
  if (stream.colorFormat2 is ColorFormat.MJPEG) {
    bundle.putString("mjpeg_decoder", decoder)
    bundle.putString("mjpeg_quality", if (mjpegSlow) "SLOW" else "FAST")
  }
  analytics.logEvent("video_stream_started", bundle)

  return launch(Dispatchers.Main) {
    Timber.d("[%s] %s", Thread.currentThread().name, "startStreaming.launch")
    reader.listeners.forEach { it.onStreamStarted(stream) }
  }
}
