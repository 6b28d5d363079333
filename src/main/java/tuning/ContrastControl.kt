package tuning

import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import app.belvaren.awaitPublisher
import app.uvc.loadConfig
import uvc.IntConverter
import pl.seltavan.jni.UvcControl

/**
 * Tunable control that allows changing the contrast.
 */
internal class ContrastControl(
  channel: VideoDevice,
  control: UvcControl
) : TunableControl(ControlAccessor(control, IntConverter())) {
  private val config = ConfigDatabase.getInstance().configs()

  /**
   * Database state for the current channel.
   */
  private val state = channel.loadConfig()

  override val icon = R.drawable.ic_contrast_control

  override val title = R.string.contrast

  override suspend fun load() {
    // Restores the value from the row's contrast field, the same field persist writes.
    setValue(state.awaitPublisher().contrast)
  }

  override suspend fun store(value: Int) {
    // Reads the latest row and writes it back, so its other fields keep their stored values.
    val row = state.awaitPublisher()
    row.contrast = value
    config.setState(row)
  }

  companion object
}
