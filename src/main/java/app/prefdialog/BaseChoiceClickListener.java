/*
 * Handles a tap on an entry of a preference's popup list. The entry at the tapped position is read
 * from the preference's adapter and offered to the preference's change listener. It becomes the
 * new value only if that listener accepts it, and the popup is dismissed whatever happens.
 */
package app.prefdialog;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import kotlin.jvm.internal.Intrinsics;

import pl.seltavan.config.prefs.BaseChoicePreference;

public final class BaseChoiceClickListener implements AdapterView.OnItemClickListener {
    public final BaseChoicePreference preference;
    public final ListPopupWindow dialog;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        BaseChoicePreference baseChoicePreference = preference;
        ListPopupWindow popup = this.dialog;
        Intrinsics.checkNotNullParameter(baseChoicePreference, "this$0");
        Intrinsics.checkNotNullParameter(popup, "$this_apply");
        Object item = baseChoicePreference.getAdapter().getItem(position);
        // A null entry or a vetoed change leaves the stored value untouched.
        if (item != null && baseChoicePreference.callChangeListener(item)) {
            baseChoicePreference.setValue(item);
        }
        popup.dismiss();
        return;
    }

    public BaseChoiceClickListener(BaseChoicePreference baseChoicePreference, ListPopupWindow alertDialog) {
        this.preference = baseChoicePreference;
        this.dialog = alertDialog;
    }

}
