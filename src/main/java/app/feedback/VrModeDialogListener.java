/*
 * Click handler for the VR settings dialogs, holding the fragment it belongs to. In the VR-mode
 * list it turns the clicked row into a stored pref_vr_mode string. In its other use it ignores
 * which button was pressed and launches VRActivity from the fragment's context.
 */
package app.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import app.camera.settings.AppSettings;
import kotlin.jvm.internal.Intrinsics;
import pl.seltavan.vr.VRActivity;
import pl.seltavan.vr.VRMode;

public final class VrModeDialogListener implements DialogInterface.OnClickListener {
    public final VrSettingsFragment host;
    public final int mode;

    public VrModeDialogListener(VrSettingsFragment vrSettingsFragment) {
        this(vrSettingsFragment, 0);
    }

    /** Mode 0 stores the VR mode chosen from the list; any other mode opens VRActivity. */
    public VrModeDialogListener(VrSettingsFragment vrSettingsFragment, int mode) {
        this.host = vrSettingsFragment;
        this.mode = mode;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        VrSettingsFragment vrSettingsFragment = this.host;
        if (mode != 0) {
            vrSettingsFragment.startActivity(new Intent(vrSettingsFragment.requireContext(), VRActivity.class));
            return;
        }
        Intrinsics.checkNotNullParameter(vrSettingsFragment, "this$0");
        AppSettings appSettings = vrSettingsFragment.preferences;
        if (appSettings != null) {
            // Row 0 maps to 1 and any other row to 2, then mode - 1 indexes VRMode: row 0 gives
            // ordinal 0 and stores theater, while any other row gives ordinal 1 and stores fixed.
            // The lookup needs VRMode to have at least two constants.
            int mode = which == 0 ? 1 : 2;
            SharedPreferences.Editor edit = appSettings.prefs.edit();
            int fromMode = VRMode.values()[mode - 1].ordinal();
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
        // the helper returns.
        Intrinsics.throwUninitializedPropertyAccessException("preferences");
        throw null;
    }
}
