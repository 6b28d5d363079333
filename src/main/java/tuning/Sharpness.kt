package tuning

import kotlinx.coroutines.rx3.awaitSingle
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import uvc.IntConverter
import uvc.UvcControl
import uvc.toControlInfo

class Sharpness(videoDevice: VideoDevice, control: UvcControl) :
	TunableControl(ControlAccessor(control, IntConverter())) {
	private val configs = ConfigDatabase.getInstance().configs()

	private val config = f8.a_2(videoDevice.toControlInfo())

	override val icon = R.drawable.ic_sharpness
	override val title = R.string.sharpness

	/**
	 * Pushes the stored keyFrameInterval from this device's config to the control.
	 */
	override suspend fun load() {
		val deviceConfig = config.awaitSingle()
		setValue(deviceConfig.keyFrameInterval)
	}

	/**
	 * Writes the value into the same config entry and saves it through configs.
	 */
	override suspend fun store(value: Int) {
		val deviceConfig = config.awaitSingle()
		deviceConfig.keyFrameInterval = value
		configs.setState(deviceConfig)
	}

	companion object

}
