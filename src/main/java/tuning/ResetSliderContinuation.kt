/*
 * Resets the control to its default, then reads the control's current value and moves the slider
 * to it on the main thread.
 */
package tuning

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.seltavan.visuals.AdjustSlider

class ResetSliderContinuation(private val control: TunableControl, private val slider: AdjustSlider) {
	suspend fun run() {
		control.reset()
		val current = control.accessor.current
		withContext(Dispatchers.Main) {
			slider.value = current.toInt()
		}
	}
}
