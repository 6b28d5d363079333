/*
 * Checks FpsFormatter.formatFps turning a 100 ns frame interval into a rate: 166667 gives
 * 10,000,000 / 166667 ≈ 60.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

class FpsFormatterTest {
    @Test
    fun frameIntervalsInHundredNanosecondsBecomeFrameRates() {
        assertEquals("60", FpsFormatter.formatFps(166667))
        assertEquals("29.97", FpsFormatter.formatFps(333667))
        assertEquals("0", FpsFormatter.formatFps(0))
    }
}
