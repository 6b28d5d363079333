/*
 * A single click listener serves two dialog roles chosen by mode. Mode 0 saves the picked list
 * item as pref_vr_mode, and any other mode starts VRActivity from the owner dialog.
 */
package app.vr;

import android.content.DialogInterface;
import android.content.Intent;

import pl.seltavan.vr.VRActivity;

import app.util.EnumUtil;

/**
 * Click listener of the VR settings dialog.
 * Mode 0 stores the VR mode chosen from the list; any other mode opens {@link VRActivity}.
 */
public final class VrModeDialogListener implements DialogInterface.OnClickListener {

    public final VrSettingsDialog owner;
    public final int mode;

    public VrModeDialogListener(VrSettingsDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0 -> {
                var th = this.owner;
                var preferences = th.preferences;
                // Item 0 becomes 1 and any other item becomes 2, and EnumUtil.ordinal turns that
                // value into the case that picks the stored string.
                int s = which == 0 ? 1 : 2;
                var edit = preferences.prefs.edit();
                switch (EnumUtil.ordinal(s)) {
                    case 0 ->
                            edit.putString("pref_vr_mode", "theater");
                    case 1 -> edit.putString("pref_vr_mode", "fixed");
                }
                // apply writes in the background. If the ordinal matched neither case, the editor
                // is empty and no key changes.
                edit.apply();
            }
            default -> {
                var th = this.owner;
                var i = new Intent(th.s0(), VRActivity.class);
                th.startActivity(i);
            }
        }
    }
}
