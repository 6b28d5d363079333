package app.diagnostics

/**
 * [FrameRateStats] that doesn't do anything except keeping track of the frame count and scheduled tasks.
 */
object NoopFrameStats : FrameRateStats()
