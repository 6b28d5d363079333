package app.analytics

/**
 * Declares a single shared FrameStatsCollector subclass that adds nothing of its own.
 */
object NoopFrameMetrics : FrameStatsCollector()
