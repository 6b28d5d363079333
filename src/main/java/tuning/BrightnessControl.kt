package tuning

import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import reactive.ConfigRef
import belvaren.awaitPublisher
import uvc.Bits
import uvc.IntConverter
import uvc.UvcControl

/**
 * Tunable control that allows changing the brightness.
 */
internal class BrightnessControl(
  channel: VideoDevice,
  control: UvcControl
) : TunableControl<Int>(ControlAccessor(control, IntConverter())) {
  private val config = ConfigDatabase.getInstance().configs()

  /**
   * Database state for the current channel.
   */
  private val state = ConfigRef(Bits.controlInfo(channel))

  override val icon = R.drawable.ic_brightness_control

  override val title = R.string.brightness

  override suspend fun load() {
    // Restores the value from the row's bitrate field, the same field persist writes.
    setValue(state.awaitPublisher().bitrate)
  }

  override suspend fun persist(value: Int) {
    // Reads the latest row and writes it back, so its other fields keep their stored values.
    val row = state.awaitPublisher()
    row.bitrate = value
    config.setState(row)
  }

  companion object
}
