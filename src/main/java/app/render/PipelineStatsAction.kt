/*
 * Pushes one sampled window of frame-time statistics from a FrameStatsCollector to the renderer's
 * listener, then clears the failed-frame tally.
 */
package app.render

import app.analytics.FrameStatsCollector

class PipelineStatsAction(private val renderer: VideoStreamRenderer, private val frameStats: FrameStatsCollector) : () -> Unit {
    override fun invoke() {
        val frameCount = frameStats.lastSampleFrames
        val minTime = frameStats.frameStats.min().toInt()
        val maxTime = frameStats.frameStats.max().toInt()
        val failedFrames = frameStats.failedFrames
        val meanTime = frameStats.frameStats.mean()

        renderer.renderer?.onVideoMode(frameCount, minTime, maxTime, failedFrames, meanTime)

        // Reset so each report counts only the failures added since the previous one.
        frameStats.failedFrames = 0
    }
}
