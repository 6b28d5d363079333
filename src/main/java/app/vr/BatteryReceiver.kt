/*
 * Shows battery charge as a percentage in a TextView and as the level of its left compound
 * drawable. The value is read once at construction from the sticky intent that registerReceiver
 * returns, and again on every later battery broadcast.
 */
package app.vr

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.widget.TextView

class BatteryReceiver(val context: Context, val batteryView: TextView) : BroadcastReceiver() {
    init {
        val batteryStatus = context.registerReceiver(this, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        updateLevel(batteryStatus)
    }
    private fun updateLevel(batteryStatus: Intent?) {
        val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: 0
        val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: 0
        // The level is scaled by the maximum: for example, level 45 of scale 100 gives 45.
        val percent = (level / scale.toFloat() * 100).toInt()
        batteryView.text = "$percent%"
        batteryView.compoundDrawables[0].level = percent
    }

    override fun onReceive(context: Context, intent: Intent?) {
        updateLevel(intent)
    }
}
