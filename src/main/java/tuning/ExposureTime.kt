/*
 * A tuning panel for exposure time that ties a slider to an Int control and an optional Byte mode
 * control. An init coroutine derives exposureMode and meteringMode from the mode control's step
 * and then calls initDefaults. onCreateView loads the range and current value, sets up the slider,
 * and picks the toggle state on the main thread. After that, device change events move the slider
 * and slider moves write back through setValue. dispose unregisters the listener and cancels
 * pending coroutines.
 */
package tuning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.seltavan.databinding.ExposureTimeBinding
import app.usb.UsbHandlers
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.seltavan.R
import pl.seltavan.jni.ControlChangeListener
import pl.seltavan.jni.UvcControl
import pl.seltavan.visuals.AdjustSlider
import timber.log.Timber
import util.hasFlag

internal class ExposureTime(
        private val intSettings: ControlAccessor<Int>,
        val byteSettings: ControlAccessor<Byte>?
) : Tunable, AdjustSlider.OnValueChangeListener,
        ControlChangeListener {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and ExceptionLogger
     * logs anything uncaught. Coroutines run with the context element from UsbHandlers.
     */
    private val scope = CoroutineScope(
            SupervisorJob() +
                    UsbHandlers.usbHandler +
                    ExceptionLogger()
    )

    override val icon = R.drawable.ic_exposure_time

    override val title = R.string.exposure_time

    var exposureMode = 0

    var meteringMode = 0

    init {
        // Read the supported auto-exposure modes
        scope.launch {
            // With no mode control this is 0, so both modes fall through to 1.
            val exposureTimeMode = byteSettings?.step?.toInt() ?: 0
            Timber.d("AE Modes: $exposureTimeMode")
            // The tests run in order, so the earlier flag wins when several match.
            exposureMode = when {
                exposureTimeMode.hasFlag(2) -> 3
                exposureTimeMode.hasFlag(8) -> 5
                else -> 1
            }
            meteringMode = when {
                exposureTimeMode.hasFlag(1) -> 2
                exposureTimeMode.hasFlag(4) -> 4
                else -> 1
            }
            // Runs only after both modes are set, inside the same coroutine.
            intSettings.initDefaults()
        }
    }

    override fun onStart() {
    }

    override fun onControlChanged(
            changeEvent: ControlChangeListener.ControlChangeType, data: ByteArray
    ) {
        when (changeEvent) {
            ControlChangeListener.ControlChangeType.CHANGE_CONTROL_VALUE -> {
                val value = intSettings.converter.decode(data).toInt()
                Timber.d("Exposure Time Change: $value")
                // The slider follows device changes only when the control's info has a bit of 0x24
                // set. localAdjustSlider is already assigned here because the listener is added
                // only at the end of onCreateView.
                if ((intSettings.control as UvcControl).info.toInt() and 0x24 != 0) {
                    localAdjustSlider.value = value
                }
            }
            ControlChangeListener.ControlChangeType.CHANGE_CONTROL_INFO -> {
                Timber.d("Exposure Time Change INFO: $intSettings")
            }
            else -> {
                Timber.w("Exposure Time skipped: $changeEvent")
            }
        }
    }

    override fun onValueChanged(view: AdjustSlider, value: Int) {
        Timber.d("Exposure Time Set: $value")
        // Forwards the slider value unchanged to the control.
        intSettings.setValue(value)
    }

    private lateinit var binding: ExposureTimeBinding

    private lateinit var localAdjustSlider: AdjustSlider

    override fun onCreateView(
            inflater: LayoutInflater, parent: ViewGroup, adjustSlider: AdjustSlider
    ): View {
        localAdjustSlider = adjustSlider
        binding = ExposureTimeBinding.inflate(inflater, parent, false)
        // Stays hidden until the loading coroutine has filled the slider and switches back to
        // Main.
        binding.root.visibility = View.INVISIBLE
        Timber.d("onCreateView()")
        scope.launch {
            // Load default and edge values
            val def = intSettings.default
            val value = intSettings.current
            val min = intSettings.min
            val max = intSettings.max
            val step = intSettings.step
            Timber.i("onCreateView() def: $def range: $min-$max step: $step")
            adjustSlider.useLogarithmicScale = true
            adjustSlider.stringProvider = AdjustSlider.ValueFormatter { time -> time.toString() }
            adjustSlider.valueRanges = min..max step step
            adjustSlider.valueMidpoint = def
            adjustSlider.value = value
            val modes = byteSettings?.current?.toInt()
            // Local value that shadows the field and is used only for the toggle. For example, a
            // current mode of 4 gives 4, then 3 below, so the slider is enabled; a current mode of
            // 2 gives 3, then 2, so the toggle is checked and the slider is disabled.
            val exposureMode = when (modes) {
                1 -> 2
                2 -> 3
                4 -> 4
                8 -> 5
                else -> 1
            }
            withContext(Dispatchers.Main) {
                // The exposure time can only be set by hand in these modes
                when (exposureMode - 1) {
                    1, 3 -> {
                        binding.toggleButton.isChecked = false
                        adjustSlider.isEnabled = true
                    }
                    else -> {
                        binding.toggleButton.isChecked = true
                        adjustSlider.isEnabled = false
                    }
                }
                binding.root.visibility = View.VISIBLE
                adjustSlider.show()
            }
        }
        adjustSlider.setTitle(title)
        adjustSlider.onChangeListener = this
        binding.toggleButton.setOnCheckedChangeListener(
                AdjustSliderToggleListener(
                        this,
                        adjustSlider,
                        0
                )
        )
        // Registered last, after localAdjustSlider is set, so onControlChanged can use it.
        intSettings.addListener(this)
        return binding.root
    }

    override fun dispose() {
        Timber.i("onDestroyView()")
        intSettings.removeListener(this)
        // Only the children are cancelled and the SupervisorJob stays active, so later launches on
        // this scope still run.
        scope.coroutineContext.cancelChildren()
    }

    private class ExceptionLogger : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Timber.e(exception)
        }
    }

    companion object {
        val autoExposureModes = intArrayOf(129, 135, 130, 131, 132)

        val manualExposureModes = intArrayOf(129, 132)

        // Minimum, maximum and step are at indices 2, 3 and 4
        fun validateValues(list: List<Number>): Boolean {
            val min = list[2].toInt()
            val max = list[3].toInt()
            val step = list[4].toInt()
            return min < max && step > 0
        }
    }
}
