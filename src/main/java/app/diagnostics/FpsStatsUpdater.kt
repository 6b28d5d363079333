/*
 * Invoked by its FrameRateStats owner about once a second.
 */
package app.diagnostics

class FpsStatsUpdater(private val owner: FrameRateStats) : () -> Unit {
    override fun invoke() {
        // Moves the finished interval's frame count into the stats, then starts a new count.
        owner.framesPerSecond = owner.frameCount
        owner.stats.add(owner.framesPerSecond.toDouble())
        owner.frameCount = 0
    }
}
