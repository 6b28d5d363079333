/*
 * Base for a slider-driven device control that reads its range, default and current value through
 * the accessor. onCreateView wires the slider, the reset button and a subscription to
 * device-reported changes. Slider moves go through onValueChanged, which writes the device, has
 * the subclass store the value and then refreshes the reset button.
 */
package tuning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.seltavan.R
import pl.seltavan.jni.ControlChangeListener.ControlChangeType
import pl.seltavan.visuals.AdjustSlider
import app.usb.UsbHandlers
import timber.log.Timber

abstract class TunableControl(val accessor: ControlAccessor<Short>) :
	AdjustSlider.OnValueChangeListener, Tunable, CoroutineScope {
	private val disposables = CompositeDisposable()
	/**
	 * SupervisorJob keeps one failed launch from cancelling its siblings, and the handler only
	 * logs the error.
	 */
	private val scope = CoroutineScope(
		SupervisorJob()
				+ UsbHandlers.usbHandler
				+ CoroutineExceptionHandler { _, error ->
			Timber.e(error)
		}
	)

	override val coroutineContext: CoroutineContext
		get() = scope.coroutineContext

	/**
	 * Invoked with every new value once the view is created;
	 * updates the visibility of the reset button.
	 */
	var valueListener: (suspend (Int) -> Unit)? = null

	override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, adjustSlider: AdjustSlider): View {
		adjustSlider.setTitle(title)
		adjustSlider.isEnabled = true

		val view = inflater.inflate(R.layout.tuning_ctrl_default, parent, false)
		val resetBtn = view.findViewById<View>(R.id.resetBtn)

		// Initialize positions
		launch {
			// Accessor reads run in the scope's context; only the slider and button updates switch
			// to Main.
			val min = accessor.min
			val max = accessor.max
			val defaultValue = accessor.default
			val value = accessor.current

			withContext(Dispatchers.Main) {
				adjustSlider.useLogarithmicScale = false
				adjustSlider.onChangeListener = this@TunableControl
				adjustSlider.stringProvider = AdjustSlider.ValueFormatter { current -> current.toString() }
				adjustSlider.valueRanges = min..max step 1
				adjustSlider.valueMidpoint = defaultValue.toInt()
				adjustSlider.value = value.toInt()

				adjustSlider.show()
				// The button shows only when the value differs from the default midpoint; for
				// example, default 128 with value 130 shows it.
				resetBtn.visibility = if (adjustSlider.valueMidpoint != adjustSlider.value)
					View.VISIBLE else View.INVISIBLE
			}

			accessor.initDefaults()
		}

		resetBtn.setOnClickListener {
			launch { ResetSliderContinuation(this@TunableControl, adjustSlider).run() }
		}
		// Replaces any listener from an earlier onCreateView, so only the latest reset button gets
		// refreshed.
		valueListener = { value ->
			withContext(Dispatchers.Main) {
				resetBtn.visibility = if (adjustSlider.valueMidpoint != value)
					View.VISIBLE else View.INVISIBLE
			}
		}

		// Forward control changes reported by the device to the slider
		Observable.create<Pair<ControlChangeType, Short>> { emitter ->
			val forwarder = ChangeForwarder(emitter, this)
			// Each subscription registers a fresh forwarder and unregisters it when disposed, so
			// clearing disposables stops device updates.
			accessor.addListener(forwarder)
			emitter.setCancellable { accessor.removeListener(forwarder) }
		}.subscribe { (_, value) ->
			adjustSlider.post { adjustSlider.value = value.toInt() }
		}.addTo(disposables)

		return view
	}

	abstract suspend fun load()

	abstract suspend fun store(value: Int)

	override fun onValueChanged(view: AdjustSlider, value: Int) {
		launch {
			// Order is device write, then persist, then button refresh; store still runs when
			// setValue skipped a negative value.
			setValue(value)
			store(value)
			valueListener?.invoke(value)
		}
	}

	fun setValue(value: Int) {
		// Negative values return early without touching the device.
		if (value < 0) return
		accessor.setValue(value.toShort())
	}

	suspend fun reset() {
		val defaultValue = accessor.default
		// Writes the accessor default directly, then stores it and refreshes the button, which
		// hides because the value equals the midpoint.
		accessor.setValue(defaultValue)
		store(defaultValue.toInt())
		valueListener?.invoke(defaultValue.toInt())
	}

	override fun onStart() {
		// no-op
	}

	override fun dispose() {
		// Cancels pending launches, then drops the device change subscription; the control stays
		// usable, as the tuning scene shows it again when it is picked again.
		scope.coroutineContext.cancelChildren()
		// clear, unlike dispose, leaves the composite usable for the next onCreateView.
		disposables.clear()
	}

	companion object {
		val presets = intArrayOf(129, 135, 130, 131)
	}
}
