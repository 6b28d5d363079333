package app.render

import app.analytics.FrameStatsCollector

/**
 * Reports one interval's stats, then zeroes failedFrames, so each report counts only failures
 * since the previous report.
 */
class PipelineStatsAction(private val renderer: VideoStreamRenderer, private val frameStats: FrameStatsCollector) : () -> Unit {
    override fun invoke() {
        val frameCount = frameStats.frameCount
        val minTime = frameStats.frameTimes.run { a3.v7_2.i(a != 0L); c.toInt() }
        val maxTime = frameStats.frameTimes.run { a3.v7_2.i(a != 0L); d.toInt() }
        val failedFrames = frameStats.failedFrames
        val meanTime = frameStats.frameTimes.run { a3.v7_2.i(a != 0L); b }

        renderer.statsListener?.onStats(frameCount, minTime, maxTime, failedFrames, meanTime)

        frameStats.failedFrames = 0
    }
}
