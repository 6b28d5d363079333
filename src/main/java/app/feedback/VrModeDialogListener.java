package app.feedback;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.camera.settings.AppSettings;
import ga.u_2;
import solver.VrModeHelper;

public final class VrModeDialogListener implements DialogInterface.OnClickListener {
    public final VrSettingsFragment host;

    public VrModeDialogListener(VrSettingsFragment vrSettingsFragment) {
        this.host = vrSettingsFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        VrSettingsFragment vrSettingsFragment = this.host;
        int defaultIndex = VrSettingsFragment.DEFAULT_INDEX;
        u_2.k(vrSettingsFragment, "this$0");
        AppSettings appSettings = vrSettingsFragment.preferences;
        if (appSettings != null) {
            // Item 0 maps to mode 1; any other item maps to mode 2.
            int mode = which == 0 ? 1 : 2;
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            int fromMode = VrModeHelper.fromMode(mode);
            // fromMode 0 stores theater and 1 stores fixed; any other result writes nothing,
            // though the edit is still applied.
            if (fromMode != 0) {
                if (fromMode == 1) {
                    edit.putString("pref_vr_mode", "fixed");
                }
            } else {
                edit.putString("pref_vr_mode", "theater");
            }
            edit.apply();
            return;
        }
        // Reached only when preferences is null; throw null ends in a NullPointerException if
        // u_2.w returns.
        u_2.w("preferences");
        throw null;
    }
}
