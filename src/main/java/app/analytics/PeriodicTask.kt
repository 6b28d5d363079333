package app.analytics

/**
 * Holds a callback, its interval in nanoseconds, and a mutable timestamp of its last run, starting
 * at 0.
 */
class PeriodicTask(val intervalNanos: Long, val task: () -> Unit) {
  var lastRunTime = 0L
}
