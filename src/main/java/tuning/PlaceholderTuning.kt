package tuning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.camera.settings.DeviceConfig
import app.uvc.loadConfig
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
		// Builds a copy of the device config with modeIndex set to this mode and feeds it into the
		// config state.
		f8.k_2(config) { deviceConfig: DeviceConfig ->
			deviceConfig.modeIndex = mode
			deviceConfig
		}
			.i(m8.a_2.c)
			.c(configs.observeState())
	}

	override fun onDestroyView()
	{
	}

	override fun onCreateView(inflater: LayoutInflater?, parent: ViewGroup, adjustSlider: AdjustSlider): View?
	{
		// This tunable has no view of its own. It hides the shared slider and returns null.
		adjustSlider.hide2()
		return null
	}
}
