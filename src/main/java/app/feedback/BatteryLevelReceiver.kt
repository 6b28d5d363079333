/*
 * Shows the battery charge as a percentage in a TextView and as the level of its first compound
 * drawable, which must not be null. Registering in init returns the current sticky battery intent,
 * so the view is filled at once, and later broadcasts arrive through onReceive. For example, level
 * 45 of scale 100 shows 45%.
 */
package app.feedback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.widget.TextView

class BatteryLevelReceiver(val context: Context, private val batteryView: TextView) : BroadcastReceiver() {

    init {
        updateLevel(context.registerReceiver(this, IntentFilter(Intent.ACTION_BATTERY_CHANGED)))
    }

    fun updateLevel(batteryStatus: Intent?) {
        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: 0
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: 0

        val batteryPct: Float = level / scale.toFloat()
        val percentBattery = (batteryPct * 100).toInt()
        batteryView.text = "$percentBattery%"
        batteryView.compoundDrawables[0].level = percentBattery
    }

    override fun onReceive(context: Context?, batteryStatus: Intent?) {
        updateLevel(batteryStatus)
    }
}
