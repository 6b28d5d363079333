package app.analytics

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import app.util.FpsFormatter
import pl.seltavan.jni.VideoStream

class FrameDecodeTracer(private val stream: VideoStream) : FrameStatsCollector() {

  private var trace: Trace? = null
  /**
   * Starts at 0, so the first frame always starts a trace.
   */
  private var lastTraceTime = 0L

  override fun onFrame(frame: Int): Long {
    val time = super.onFrame(frame)
    // Compares milliseconds, so a new trace starts at most once every 23 s of frames.
    if (time - lastTraceTime > TRACING_RATE_IN_MILLIS) {
      lastTraceTime = time
      trace?.stop()
      FirebasePerformance.startTrace("frame_decode").apply {
        putAttribute("format", stream.colorFormat2.name)
        putAttribute("fps", FpsFormatter.formatFps(stream.frameInterval))
        putAttribute("resolution", "${stream.width}x${stream.height}")
        // Gap before this frame only, not the running total.
        val skippedFrames = skippedFrames
        if (skippedFrames > 0) {
          putMetric("skippedFrames", skippedFrames.toLong())
        }
        trace = this
      }
    }
    return time
  }

  override fun onStop() {
    trace?.stop()
    trace = null
  }

  override fun onFrameFailed(failedFrames: Long) {
    // Dropped when no trace is active, e.g. after onStop.
    trace?.putMetric("failedFrames", failedFrames)
  }

  companion object {
    private const val TRACING_RATE_IN_MILLIS = 23_000
  }
}
