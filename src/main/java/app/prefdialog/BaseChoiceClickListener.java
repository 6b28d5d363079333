package app.prefdialog;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.r0_2;

import ga.u_2;

import pl.seltavan.config.prefs.BaseChoicePreference;

/**
 * Shared item-click handler for BaseChoicePreference popups.
 */
public final class BaseChoiceClickListener implements AdapterView.OnItemClickListener {
    public final BaseChoicePreference preference;
    public final r0_2 dialog;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        BaseChoicePreference baseChoicePreference = preference;
        r0_2 popup = this.dialog;
        u_2.k(baseChoicePreference, "this$0");
        u_2.k(popup, "$this_apply");
        Object item = baseChoicePreference.getAdapter().getItem(position);
        // A null or rejected item keeps the current selection, but the popup is still dismissed.
        if (item != null && baseChoicePreference.a(item)) {
            baseChoicePreference.setSelectedItem(item);
        }
        popup.dismiss();
        return;
    }

    public BaseChoiceClickListener(BaseChoicePreference baseChoicePreference, r0_2 alertDialog) {
        this.preference = baseChoicePreference;
        this.dialog = alertDialog;
    }

}
