/*
 * Links the hue control to the per-device stored config. load applies the stored hue to the
 * control, and store writes a new hue back. Both await the config published by loadConfig.
 */
package tuning

import app.belvaren.awaitPublisher
import app.uvc.loadConfig
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.UvcControl
import pl.seltavan.jni.VideoDevice
import uvc.IntConverter

internal class HueTuning(
        videoDevice: VideoDevice,
        control: UvcControl
) : TunableControl(
        ControlAccessor(control, IntConverter())
)
{
	override val icon = R.drawable.ic_hue

	override val title = R.string.hue

	private val configs = ConfigDatabase.getInstance().configs()

	private val config = videoDevice.loadConfig()

	override suspend fun load()
	{
		// Reads the stored device config and passes this field to the control through setValue.
		val remote = config.awaitPublisher()
		setValue(remote.hue)
	}

	override suspend fun store(value: Int)
	{
		val remote = config.awaitPublisher()
		remote.hue = value
		// Pushes the whole updated config object, not just the hue, into the database state.
		configs.setState(remote)
	}

	companion object
}
