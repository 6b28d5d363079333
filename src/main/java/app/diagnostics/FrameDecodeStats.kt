/*
 * Frame statistics for a decoded video stream that report to Firebase Performance. Each frame goes
 * through the base class counters. About every 23 seconds, the current "frame_decode" trace is
 * stopped and a new one is started, tagged with the stream's format, frame rate and resolution.
 */
package app.diagnostics

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import app.util.FpsFormatter
import pl.seltavan.jni.VideoStream

class FrameDecodeStats(
    private val stream: VideoStream) : FrameRateStats() {
    /**
     * Firebase tracer.
     */
    private var trace: Trace? = null

    private fun startTrace(): Trace {
        return FirebasePerformance.startTrace("frame_decode").also { trace ->
            trace.putAttribute("format", stream.colorFormat2.name)
            trace.putAttribute("fps", FpsFormatter.formatFps(stream.frameInterval))
            trace.putAttribute("resolution", "${stream.width}x${stream.height}")
            // This is the gap before the frame just counted, since the base class has already
            // updated it.
            val skippedFrames = skippedFrames.toLong()
            if (skippedFrames > 0L) {
                trace.putMetric("skippedFrames", skippedFrames)
            }
        }
    }

    override fun recordMetric(name: String, value: Long) {
        // Metrics recorded before the first trace starts, or after stopTrace, are dropped.
        trace?.putMetric(name, value)
    }

    private var lastFrameTime = 0L

    override fun advanceFrame(frame: Int): Long {
        val t = super.advanceFrame(frame)
        // `t` is elapsed realtime in milliseconds, so a fresh trace starts once more than 23000 ms
        // have passed since the last one began; because lastFrameTime starts at 0, the first frame
        // usually starts one right away.
        if (t - lastFrameTime > 23000) {
            lastFrameTime = t
            trace?.stop()
            trace = startTrace()
        }
        return t
    }

    override fun stopTrace() {
        // lastFrameTime is kept, so the next trace starts only 23 seconds after the previous one
        // began, not on the next frame.
        trace?.stop()
        trace = null
    }
}
