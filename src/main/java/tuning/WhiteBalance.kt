/*
 * Connects a camera's white-balance temperature and auto setting to a shared AdjustSlider and a
 * toggle button. When the panel's view is created, a coroutine on the UsbHandlers.usbHandler
 * context reads the temperature bounds, step, default and current value, and the auto setting. It
 * then switches to the main dispatcher to configure the slider and the toggle. Slider moves are
 * written back on the same scope. dispose cancels every read or write still pending, while the
 * companion checks queried values before the panel is used.
 */
package tuning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.usb.UsbHandlers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.seltavan.R
import pl.seltavan.databinding.WhiteBalanceBinding
import pl.seltavan.visuals.AdjustSlider
import timber.log.Timber

/**
 * White balance panel: the dial sets the temperature, the auto button (white_balance) switches the
 * camera's automatic white balance, which locks the dial.
 */
internal class WhiteBalance(
    private val temperature: ControlAccessor<Short>,
    val setting: ControlAccessor<Byte>
) : Tunable, AdjustSlider.OnValueChangeListener {
    /**
     * SupervisorJob keeps one failed read or write from cancelling the rest of the scope, and the
     * handler logs the failure instead of crashing. dispose cancels only the children, so the
     * scope itself stays usable afterwards.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + UsbHandlers.usbHandler + CoroutineExceptionHandler { _, error -> Timber.e(error) }
    )

    override val icon = R.drawable.ic_white_balance

    override val title = R.string.ctl_white_balance

    override fun onStart() {
    }

    /**
     * Each slider change launches its own write; successive changes are not merged. The Int is
     * narrowed with toShort, so a value outside the Short range would wrap.
     */
    override fun onValueChanged(adjustSlider: AdjustSlider, value: Int) {
        scope.launch { temperature.setValue(value.toShort()) }
    }

    /**
     * Returns the inflated view at once, and the slider is set up later when the coroutine reaches
     * the main dispatcher. If any read throws, the handler only logs it and show() is never called
     * for this panel.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, adjustSlider: AdjustSlider): View {
        val binding = WhiteBalanceBinding.inflate(inflater, parent, false)
        adjustSlider.setTitle(title)
        scope.launch {
            val range = temperature.min.toInt()..temperature.max.toInt() step temperature.step.toInt()
            val default = temperature.default.toInt()
            val value = temperature.current.toInt()
            // A setting value of exactly 1 means automatic white balance; any other value leaves
            // the dial enabled.
            val auto = setting.current.toInt() == 1
            withContext(Dispatchers.Main) {
                adjustSlider.useLogarithmicScale = false
                adjustSlider.valueRanges = range
                adjustSlider.valueMidpoint = default
                adjustSlider.value = value
                // The listener is attached only after value is set, so the initial value cannot
                // reach onValueChanged and be written back to the camera.
                adjustSlider.onChangeListener = this@WhiteBalance
                adjustSlider.isEnabled = !auto
                binding.autoButton.isChecked = auto
                binding.autoButton.setOnCheckedChangeListener(AdjustSliderToggleListener(this@WhiteBalance, adjustSlider, 1))
                adjustSlider.show()
            }
        }
        return binding.root
    }

    override fun dispose() {
        scope.coroutineContext.cancelChildren()
    }

    companion object {
        /** Queried when the panel is offered: current, default, minimum, maximum, step. */
        val TEMPERATURE_VALUES = intArrayOf(129, 135, 130, 131, 132)

        /** Minimum below maximum, a maximum of at least 1024 K and a positive step. */
        fun validateValues(list: List<Number>): Boolean {
            // Indices 2, 3 and 4 are the minimum, maximum and step, in the order of
            // TEMPERATURE_VALUES. Example: min 2800, max 6500, step 10 passes, because 2800 <
            // 6500, 6500 ≥ 1024 and 10 > 0. A maximum of 1000 fails. Values are narrowed with
            // toShort, so anything above 32767 wraps negative before the comparisons.
            val low = list[2].toShort()
            val high = list[3].toShort()
            return low < high && high >= 1024 && list[4].toShort() > 0
        }
    }
}
