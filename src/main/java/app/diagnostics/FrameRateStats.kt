package app.diagnostics

import android.os.SystemClock
import com.google.common.math.StatsAccumulator
import java.util.concurrent.TimeUnit

/**
 * Class to keep access to frame count in a single place.
 */
sealed class FrameRateStats {
    /**
     * Timestamp last frame callback received, in nanoseconds.
     */
    var timestampNanos = 0L
        private set

    /**
     * Last frame sequence number.
     */
    private var lastFrame = 0

    /**
     * @return [Int] Number of frames skipped before the latest one was reported.
     * Not thread-safe.
     */
    var skippedFrames = 0
        private set

    /**
     * @return [Int] Amount of frames discarded during the session.
     * Not thread-safe.
     */
    var totalSkippedFrames = 0
        private set

    /**
     * @return [Int] Number of frames received since the start of current interval.
     * Not thread-safe.
     */
    var frameCount = 0

    /**
     * @return [Int] Number of frames received during previous interval.
     * Not thread-safe.
     * @see [FpsStatsUpdater]
     */
    var framesPerSecond = 0

    /**
     * Tasks run only from advanceFrame, so nothing runs while no frames arrive.
     */
    val tasks = ArrayList<Checkpoint>()

    /**
     * Frames-per-second statistics for the session.
     */
    val stats = StatsAccumulator()

    /**
     * tasks and stats are declared above, so they are initialized before this block runs.
     */
    init {
        // Schedule periodic update of stats object.
        schedule(1L, TimeUnit.SECONDS, FpsStatsUpdater(this))
    }

    fun schedule(timestamp: Long, timeUnit: TimeUnit, provider: () -> Unit): Boolean {
        // timestamp is the interval between runs, stored in nanoseconds.
        return tasks.add(Checkpoint(timeUnit.toNanos(timestamp), provider))
    }

    open fun advanceFrame(frame: Int): Long {
        timestampNanos = SystemClock.elapsedRealtimeNanos()
        // For example, with last frame 10 and frame 14, 3 frames were skipped. A repeated or lower
        // number counts as 0.
        skippedFrames = Math.max(0, frame - lastFrame - 1)
        totalSkippedFrames += skippedFrames
        lastFrame = frame
        ++frameCount
        for (task in tasks) {
            val timestampNowNanos = timestampNanos
            // A task runs at most once per frame, so its real interval can be longer than the
            // scheduled one.
            if (timestampNowNanos - task.lastAccess >= task.timestamp) {
                task.provider()
                task.lastAccess = timestampNowNanos
            }
        }
        // Returns the frame's elapsed realtime in milliseconds.
        return TimeUnit.NANOSECONDS.toMillis(timestampNanos)
    }

    open fun recordMetric(name: String, value: Long) {}

    open fun stopTrace() {}
}
