/*
 * Contract for a tuning entry: icon and title resource ids, start and dispose hooks, and a view
 * tied to a slider.
 */
package tuning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.seltavan.visuals.AdjustSlider

interface Tunable {
	val icon: Int
	val title: Int
	fun onStart()
	fun dispose()
	fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, adjustSlider: AdjustSlider): View?
}
