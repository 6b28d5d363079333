/*
 * A tuning entry that only acts when tapped: it keeps no value, hides the slider, and each click
 * passes the device config through a ConfigAdjustment into the database sink.
 */
package tuning

import actions.ConfigAdjustment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.seltavan.config.ConfigDatabase
import pl.seltavan.jni.VideoDevice
import pl.seltavan.visuals.AdjustSlider

class AdjustItem(device: VideoDevice, private val kind: Int, private val iconRes: Int, private val titleRes: Int) : ControlItem {

  private val configs = ConfigDatabase.getInstance().configs()
  private val configFlow = e8.c_2.h(device)

  override val icon: Int get() = iconRes
  override val title: Int get() = titleRes

  /**
   * Left empty because the item holds no adjustable state to restore.
   */
  override fun reset() {
  }

  override fun onClick(anchor: View?) {
    // Each click builds a new chain with a fresh ConfigAdjustment of this item, which ends in
    // configs.configSink().
    p7.i_2(configFlow, ConfigAdjustment(this))
        .l(v7.a_2.b)
        .c(configs.configSink())
  }

  override fun createView(inflater: LayoutInflater?, parent: ViewGroup, adjustSlider: AdjustSlider): View? {
    // This item acts on click only, so it shows no slider.
    adjustSlider.hide()
    return null
  }
}
