/*
 * Shared contract for tuning entries: icon and title carry resource ids, and createView may return
 * null when the item has no view.
 */
package tuning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.seltavan.visuals.AdjustSlider

interface ControlItem {

  val icon: Int
  val title: Int

  fun reset()

  fun onClick(anchor: View?)

  fun createView(inflater: LayoutInflater?, parent: ViewGroup, adjustSlider: AdjustSlider): View?
}
