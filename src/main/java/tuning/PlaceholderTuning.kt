/*
 * A Tunable with no view of its own. onStart XORs this instance's mode into the stored flipImage
 * on the io scheduler and feeds the result to the config state observer. onCreateView only hides
 * the shared slider.
 */
package tuning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.camera.settings.DeviceConfig
import app.uvc.loadConfig
import io.reactivex.rxjava3.schedulers.Schedulers
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import pl.seltavan.visuals.AdjustSlider

class PlaceholderTuning(
		device: VideoDevice,
		val mode: Int,
		override val icon: Int,
		override val title: Int
) : Tunable
{
	private val configs = ConfigDatabase.getInstance().configs()

	private val config = device.loadConfig()

	override fun onStart()
	{
		// Toggles this mode's flip bit in the device config and feeds it into the config state.
		config.map { deviceConfig: DeviceConfig ->
			deviceConfig.flipImage = deviceConfig.flipImage xor mode
			deviceConfig
		}
			.subscribeOn(Schedulers.io())
			.toObservable()
			.subscribe(configs.observeState())
	}

	override fun dispose()
	{
	}

	override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, adjustSlider: AdjustSlider): View?
	{
		// Returning null means there is no panel, and the slider is hidden so no stale control
		// shows.
		adjustSlider.hide()
		return null
	}
}
