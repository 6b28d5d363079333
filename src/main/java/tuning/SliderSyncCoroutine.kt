/*
 * Resets the control, reads its current value, and pushes that value into the slider.
 */
package tuning

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.seltavan.visuals.AdjustSlider

class SliderSyncCoroutine(private val control: TunableControl, private val slider: AdjustSlider) {

    suspend operator fun invoke() {
        control.reset()
        val value = control.accessor.current.toInt()
        // Only the view update runs on the main thread; the reset and read stay on the caller's
        // dispatcher.
        withContext(Dispatchers.Main) {
            slider.value = value
        }
    }
}
