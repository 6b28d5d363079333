/*
 * Binds an icon resource and a space bar for SimpleAdapter rows. It returns false for any other
 * view id so that SimpleAdapter binds that view itself.
 */
package app.ui.settings

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SimpleAdapter
import pl.seltavan.R

object StorageViewBinder : SimpleAdapter.ViewBinder {

    override fun setViewValue(view: View, data: Any?, textRepresentation: String?): Boolean {
        var bound = true
        @Suppress("UNCHECKED_CAST")
        when(view.id) {
            android.R.id.icon -> (view as ImageView).setImageResource(data as Int)
            R.id.storageSpaceBar -> {
                val space = data as Pair<Double, Double>
                (view as ProgressBar).let { bar ->
                    bar.max = space.second.toInt()
                    // For example, Pair(30.0, 100.0) gives max 100 and progress 70, and toInt
                    // drops any fraction.
                    bar.progress = (space.second - space.first).toInt()
                }
            }
            else -> bound = false
        }
        return bound
    }
}
