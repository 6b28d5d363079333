/*
 * Stores a tapped frame rate on the FPS preference. The rate from the preference's adapter is
 * offered to the change listener. If accepted, it is kept in selectedFps, persisted as an int and
 * announced with notifyChanged. The popup closes either way.
 */
package app.prefdialog;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import pl.seltavan.config.prefs.FPSPreference;

public final class FpsClickListener implements AdapterView.OnItemClickListener  {
    public final FPSPreference preference;
    public final ListPopupWindow dialog;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        FPSPreference fPSPreference = this.preference;
        ListPopupWindow popup = this.dialog;
        Integer num = (Integer) fPSPreference.adapter.getItem(position);
        if (num != null && fPSPreference.callChangeListener(num)) {
            // The field and the persisted value are set together, so both hold the same rate.
            fPSPreference.selectedFps = num;
            fPSPreference.persistInt(num);
            fPSPreference.notifyChanged();
        }
        popup.dismiss();
        return;
    }

    public FpsClickListener(FPSPreference preference, ListPopupWindow alertDialog) {
        this.preference = preference;
        this.dialog = alertDialog;
    }
}
