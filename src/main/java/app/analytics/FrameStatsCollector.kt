package app.analytics

import android.os.SystemClock
import com.google.common.math.StatsAccumulator
import java.util.concurrent.TimeUnit
import kotlin.math.max

abstract class FrameStatsCollector {

  val periodicTasks = arrayListOf<PeriodicTask>()
  val frameStats = StatsAccumulator()

  var lastFrameTime = 0L
  var lastFrame = 0
  var skippedFrames = 0
  var totalSkipped = 0

  // per second counters
  var framesSinceSample = 0
  var lastSampleFrames = 0

  /**
   * Once per second of frames, the frame count becomes one sample of the frames-per-second
   * statistics.
   */
  init {
    schedule(1, TimeUnit.SECONDS) {
      lastSampleFrames = framesSinceSample
      frameStats.add(lastSampleFrames.toDouble())
      // Reset here so the next sample counts only frames after this point.
      framesSinceSample = 0
    }
  }

  // per report counter (PipelineStatsAction)
  var failedFrames = 0
  private var currentFrame = 0

  /** The number of the frame being drawn. */
  val frameInfo: Int
    get() = currentFrame

  /** Starts one frame; returns its start time in milliseconds. */
  fun beginFrame(frame: Int): Long {
    currentFrame = frame
    return TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos())
  }

  /** Ends the frame begun last: it is counted (onFrame), which runs the due reports. */
  fun endFrame() {
    onFrame(currentFrame)
  }

  fun addFailedFrames(count: Int) {
    failedFrames += count
    onFrameFailed(count.toLong())
  }

  fun schedule(interval: Long, unit: TimeUnit, task: () -> Unit) =
    periodicTasks.add(
      PeriodicTask(unit.toNanos(interval), task)
    )

  open fun onFrame(frame: Int): Long {
    lastFrameTime = SystemClock.elapsedRealtimeNanos()
    // A gap of n frame numbers means n - 1 skipped, e.g. 10 then 14 gives 3; repeated or backward
    // numbers give 0.
    skippedFrames = max(0, frame - lastFrame - 1)
    totalSkipped += skippedFrames
    lastFrame = frame
    framesSinceSample++

    // run due periodic tasks
    for (task in periodicTasks) {
      // Tasks only run when frames arrive; after a long stall a task runs once, not once per
      // missed interval.
      if (lastFrameTime - task.lastRunTime >= task.intervalNanos) {
        task.task()
        task.lastRunTime = lastFrameTime
      }
    }

    // Callers receive milliseconds although the stored time is nanoseconds.
    return TimeUnit.NANOSECONDS.toMillis(lastFrameTime)
  }

  open fun onFrameFailed(failedFrames: Long) {
    // NOOP
  }

  open fun onStop() {
    // NOOP
  }

}
