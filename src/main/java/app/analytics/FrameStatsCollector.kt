package app.analytics

import android.os.SystemClock
import math.Numbers
import stats.RunningStats
import java.util.concurrent.TimeUnit
import kotlin.math.max

abstract class FrameStatsCollector {

  val periodicTasks = arrayListOf<PeriodicTask>()
  val frameStats = RunningStats()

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
      val value = lastSampleFrames.toDouble()
      val stats = frameStats
      if (stats.count == 0L) {
        stats.count = 1L
        stats.mean = value
        stats.min = value
        stats.max = value
        Numbers.isFinite(value)
      } else {
        stats.count++
        if (Numbers.isFinite(value) && Numbers.isFinite(stats.mean)) {
          // Running mean: mean 30, count now 3, sample 24 gives 30 + (24 - 30) / 3 = 28.
          stats.mean = (value - stats.mean) / stats.count + stats.mean
        } else {
          var mean = stats.mean
          if (Numbers.isFinite(mean)) {
            mean = value
          } else if (!Numbers.isFinite(value) && mean != value) {
            mean = Double.NaN
          }
          stats.mean = mean
        }
        stats.min = Math.min(stats.min, value)
        stats.max = Math.max(stats.max, value)
      }
      // Reset here so the next sample counts only frames after this point.
      framesSinceSample = 0
    }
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
