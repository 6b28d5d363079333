/*
 * Formats a frame time as a frame rate, dividing 1e7 by it and printing up to two decimals.
 */
package app.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object FpsFormatter {

    val fpsFormat = DecimalFormat(
        "0",
        DecimalFormatSymbols.getInstance(Locale.ENGLISH)
    ).apply {
        maximumFractionDigits = 2
    }

    @JvmStatic
    fun formatFps(frameTime: Int): String {
        // A zero frame time returns "0" instead of dividing by zero.
        return if (frameTime == 0) {
            "0"
        } else {
            // A frame time of 400000 gives 1e7/400000 = 25, printed as "25".
            fpsFormat.format(1e7f / frameTime)
        }
    }

}
