package app.prefdialog;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.r0_2;

import pl.seltavan.config.prefs.FPSPreference;

public final class FpsClickListener implements AdapterView.OnItemClickListener  {
    public final FPSPreference preference;
    public final r0_2 dialog;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        FPSPreference fPSPreference = this.preference;
        r0_2 popup = this.dialog;
        Integer num = (Integer) fPSPreference.adapter.getItem(position);
        // Both selectedFps and N receive the value, in this order. Null or rejected entries change
        // neither.
        if (num != null && fPSPreference.a(num)) {
            fPSPreference.selectedFps = num;
            fPSPreference.N(num);
            fPSPreference.y();
        }
        // Always dismissed, whether or not the value was applied.
        popup.dismiss();
        return;
    }

    public FpsClickListener(FPSPreference preference, r0_2 alertDialog) {
        this.preference = preference;
        this.dialog = alertDialog;
    }
}
