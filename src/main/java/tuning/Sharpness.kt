/*
 * Sharpness control backed by a UVC control through an IntConverter accessor; its stored value
 * comes from the config loaded for the video device, and slider changes go back to the config
 * database.
 */
package tuning

import kotlinx.coroutines.rx3.await
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import app.uvc.loadConfig
import pl.seltavan.jni.UvcControl
import pl.seltavan.jni.VideoDevice
import uvc.IntConverter

class Sharpness(videoDevice: VideoDevice, control: UvcControl) :
	TunableControl(ControlAccessor(control, IntConverter())) {
	private val configs = ConfigDatabase.getInstance().configs()

	private val config = videoDevice.loadConfig()

	override val icon = R.drawable.ic_sharpness
	override val title = R.string.sharpness

	/**
	 * Pushes the stored sharpness from this device's config to the control.
	 */
	override suspend fun load() {
		val deviceConfig = config.await()
		// setValue ignores a negative stored value and leaves the control unchanged.
		setValue(deviceConfig.sharpness)
	}

	/**
	 * Awaits the loaded config, sets its sharpness and saves that config object through the
	 * database.
	 */
	override suspend fun store(value: Int) {
		val deviceConfig = config.await()
		deviceConfig.sharpness = value
		configs.setState(deviceConfig)
	}

	companion object

}
