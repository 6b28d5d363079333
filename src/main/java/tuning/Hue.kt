/*
 * Hue is kept in the bitrate field of the device's config record. fetchValue copies that field
 * into value, and applyValue writes the field and re-inserts the record into the database.
 */
package tuning

import kotlinx.coroutines.rx2.await
import pl.seltavan.R
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import util.ControlScope
import app.util.ShortDecoder

class Hue(device: VideoDevice, scope: ControlScope) : TunableControl(scope, ShortDecoder()) {

  private val configs = ConfigDatabase.getInstance().configs()
  private val configFlow = p7.a_2(e8.c_2.h(device))

  override val icon = R.drawable.ic_hue
  override val title = R.string.hue

  override suspend fun fetchValue() {
    val config = configFlow.await()
    value = config.bitrate
  }

  /**
   * The parameter value shadows the inherited property. Any other fields keep the values they had
   * when the record was loaded.
   */
  override suspend fun applyValue(value: Int) {
    val config = configFlow.await()
    config.bitrate = value
    configs.insert(config)
  }

  companion object
}
