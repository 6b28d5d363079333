/*
 * Starts a native video stream for a reader, forwards the stream's diagnostic dump to Crashlytics,
 * logs a start event describing the stream's format to analytics, then notifies the reader's
 * listeners. run does the start, the dump and the analytics in that order on the calling thread.
 * Only the listener notification is launched in the given scope, and the returned Job lets the
 * caller wait for it or cancel it.
 */
package app.videostream

import android.os.Bundle
import app.util.FpsFormatter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.diagnostics.AnalyticsEvents
import app.diagnostics.CrashLogAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import la.AppLog
import pl.seltavan.jni.ColorFormat
import pl.seltavan.jni.VideoStream
import utils.hasFlag
import java.io.File

internal class StartStreamingBlock(
    private val scope: CoroutineScope,
    private val stream: VideoStream,
    private val reader: VideoStreamReader
) {

    fun run(): Job {
        val context = reader.context
        AppLog.logger.debug("[%s] %s", Thread.currentThread().name, "startStreaming.withContext")
        stream.start(reader)

        // The dump file is placed in noBackupFilesDir and named after the stream size, so a 1280
        // by 720 stream gives 1280x720.
        val dumpFile = File(
            context.noBackupFilesDir,
            with(stream) {
                "%dx%d".format(width, height)
            }
        )
        val crashlytics = FirebaseCrashlytics.getInstance()
        // The native stream writes its diagnostics to the file; each line is passed on to Crashlytics.
        try {
            // Lines are forwarded only when dumpTo returns true. Any exception from dumping or
            // reading is recorded instead of thrown, so analytics and listener notification still
            // run.
            if (stream.dumpTo(dumpFile)) {
                dumpFile.forEachLine(action = CrashLogAction(crashlytics))
            }
        } catch (ex: Exception) {
            crashlytics.recordException(ex)
        } finally {
            // Deleting in finally means the file is removed whether the dump succeeded, returned
            // false or threw.
            dumpFile.delete()
        }

        with(AnalyticsEvents) {
            // Both flags come from lastInterval and are reported only for MJPEG streams.
            val swDecoder = stream.lastInterval hasFlag 1
            val slowQuality = stream.lastInterval hasFlag 2
            with(AnalyticsEvents.analytics) {
                logEvent(
                    "video_stream_started",
                    with(Bundle()) {
                        putString("color_fmt", stream.colorFormat2.name)
                        putString("mat_coefs",
                            when (val matrixCoefficients = stream.frameDesc.formatDesc.matrixCoefficients) {
                                0 -> "Unspecified"
                                1 -> "BT.709"
                                2 -> "FCC"
                                3 -> "BT.470-2 B, G"
                                4 -> "BT.601"
                                5 -> "SMPTE 240M"
                                else -> "Reserved: $matrixCoefficients"
                            }
                        )
                        // Gives width x height followed by @ and the frame interval as formatted
                        // by FpsFormatter.
                        putString("stream_cfg",
                            with(stream) {
                                "${width}x$height@${FpsFormatter.formatFps(frameInterval)}"
                            }
                        )
                        if (stream.colorFormat2 is ColorFormat.MJPEG) {
                            putString("mjpeg_decoder", if (swDecoder) "SW_DECODER" else "HW_DECODER")
                            putString("mjpeg_quality", if (slowQuality) "SLOW" else "FAST")
                        }
                        // with returns its block's last value, so logEvent receives the filled
                        // Bundle.
                        this
                    }
                )
            }
        }

        // Only the listener callbacks run on the main dispatcher.
        return scope.launch(context = Dispatchers.Main) {
            AppLog.logger.debug("[%s] %s", Thread.currentThread().name, "startStreaming.launch")
            reader.streamListeners.forEach { it.onStreamStarted(stream) }
        }
    }
}
