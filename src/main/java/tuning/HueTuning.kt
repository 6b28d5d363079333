package tuning

import app.belvaren.awaitPublisher
import app.uvc.Control
import app.uvc.IntConverter
import app.uvc.loadConfig
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice

internal class HueTuning(
        videoDevice: VideoDevice,
        control: Control
) : TunableControl(
        ControlAccessor<Int>(control, IntConverter())
)
{
	override val icon = R.drawable.ic_hue

	override val title = R.string.hue

	private val configs = ConfigDatabase.getInstance().configs()

	private val config = f8.a_2(videoDevice.loadConfig())

	override suspend fun load()
	{
		// Reads the stored device config and passes this field to the control through applyValue.
		val remote = config.awaitPublisher()
		applyValue(remote.maxBitrate)
	}

	override suspend fun store(value: Int)
	{
		// The current config is awaited first, so setState writes back every other field
		// unchanged.
		val remote = config.awaitPublisher()
		remote.maxBitrate = value
		configs.setState(remote)
	}

	companion object
}
