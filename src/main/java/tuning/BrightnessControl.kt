package tuning

import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import app.belvaren.awaitPublisher
import app.uvc.loadConfig
import uvc.IntConverter
import pl.seltavan.jni.UvcControl

/**
 * Tunable control that allows changing the brightness.
 */
internal class BrightnessControl(
  channel: VideoDevice,
  control: UvcControl
) : TunableControl(ControlAccessor(control, IntConverter())) {
  private val config = ConfigDatabase.getInstance().configs()

  /**
   * Database state for the current channel.
   */
  private val state = channel.loadConfig()

  override val icon = R.drawable.ic_brightness_control

  override val title = R.string.brightness

  override suspend fun load() {
    // Restores the value from the row's brightness field, the same field persist writes.
    setValue(state.awaitPublisher().brightness)
  }

  override suspend fun store(value: Int) {
    // Reads the latest row and writes it back, so its other fields keep their stored values.
    val row = state.awaitPublisher()
    row.brightness = value
    config.setState(row)
  }

  companion object
}
