/*
 * Rebuilds the title of every titled menu item as a SpannableString, and colours the whole title
 * with controlChecked on the items that are checked.
 */
package util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import androidx.core.content.ContextCompat
import pl.seltavan.R

/** Colours the titles of the menu's checked items like a checked control. */
fun applyMenuStyle(menu: Menu, context: Context) {
    val checkedColor = ContextCompat.getColor(context, R.color.controlChecked)
    for (i in 0 until menu.size()) {
        val item = menu.getItem(i)
        // Items without a title are skipped. toString() drops existing spans, so an item that is
        // no longer checked loses the colour from an earlier call.
        val title = SpannableString(item.title?.toString() ?: continue)
        if (item.isChecked) {
            title.setSpan(ForegroundColorSpan(checkedColor), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        item.title = title
    }
}
