/*
 * Guards the picture-in-picture switch in two settings screens. Turning the switch on is accepted
 * only when the system already allows picture-in-picture for the app; otherwise the user is sent
 * to the system page. kind records which fragment type owner holds and selects the matching cast.
 */
package app.camera.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import app.checks.Checks;
import app.tv.settings.SettingsFragment;

public final class PipSettingsListener implements Preference.OnPreferenceChangeListener {
    public final int kind;
    public final AppPreferences prefs;
    public final Object owner;

    /**
     * Each constructor fixes kind, and onPreferenceChange relies on it to cast owner correctly.
     */
    public PipSettingsListener(AppPreferences prefs, SettingsFragment2 settingsFragment2) {
        this.kind = 0;
        this.prefs = prefs;
        this.owner = settingsFragment2;
    }

    public PipSettingsListener(AppPreferences prefs, SettingsFragment settingsFragment) {
        this.kind = 1;
        this.prefs = prefs;
        this.owner = settingsFragment;
    }

    @Override // androidx.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        int kind = this.kind;
        boolean result = false;
        if (kind == 0) {
            AppPreferences prefs = this.prefs;
            SettingsFragment2 fragment = (SettingsFragment2) this.owner;
            int none = SettingsFragment2.NONE;
            Checks.checkParameter(prefs, "$prefs");
            Checks.checkParameter(fragment, "this$0");
            // Turning the switch off, or any value other than Boolean.TRUE, is accepted. Returning
            // false rejects the new value, so the switch stays off while the system page is open.
            if (!Checks.areEqual(obj, Boolean.TRUE) || prefs.isPipAllowed()) {
                result = true;
            } else {
                // Picture-in-picture is not allowed yet, send the user to the system settings
                Intent intent = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse(Checks.concat("package:", fragment.s0().getPackageName())));
                try {
                    // Request code 1 identifies the result sent back to the fragment. If no
                    // activity handles the intent, nothing else happens and the change is still
                    // rejected.
                    fragment.startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException unused) {
                }
            }
        } else {
            AppPreferences prefs2 = this.prefs;
            SettingsFragment fragment2 = (SettingsFragment) this.owner;
            int none2 = SettingsFragment.NONE;
            Checks.checkParameter(prefs2, "$prefs");
            Checks.checkParameter(fragment2, "this$0");
            // The same rule applies for the other fragment type.
            if (!Checks.areEqual(obj, Boolean.TRUE) || prefs2.isPipAllowed()) {
                result = true;
            } else {
                Intent intent2 = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse(Checks.concat("package:", fragment2.s0().getPackageName())));
                try {
                    fragment2.startActivityForResult(intent2, 1);
                } catch (ActivityNotFoundException unused2) {
                }
            }
        }
        return result;
    }
}
