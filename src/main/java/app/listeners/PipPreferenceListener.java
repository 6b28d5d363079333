/*
 * Intercepts switching on a picture-in-picture preference when AppSettings reports that
 * picture-in-picture cannot be used. In that case it sends the user to the system
 * picture-in-picture settings page for this package instead.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import app.camera.settings.AppSettings;

public final class PipPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final AppSettings prefs;
    public final MainSettingsFragment fragment;

    public PipPreferenceListener(AppSettings appSettings, MainSettingsFragment mainSettingsFragment) {
        this.prefs = appSettings;
        this.fragment = mainSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        AppSettings prefs = this.prefs;
        MainSettingsFragment fragment = this.fragment;
        // Returning false rejects the change, so the switch stays off whether or not the settings
        // screen opens; switching off, or switching on when already allowed, is accepted.
        if (Boolean.TRUE.equals(newValue) && !prefs.canUsePictureInPicture()) {
            try {
                Intent intent = new Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.parse("package:" + fragment.requireContext().getPackageName()));
                fragment.getIntentLauncher().launch(intent);
                return false;
            } catch (ActivityNotFoundException unused) {
                return false;
            }
        }
        return true;
    }
}
