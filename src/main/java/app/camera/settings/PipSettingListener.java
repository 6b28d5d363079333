/*
 * Guards turning picture-in-picture on. If the app-op does not allow it, the system
 * picture-in-picture settings page for this package is opened and the change is refused, so the
 * stored value stays unchanged.
 */
package app.camera.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.preference.Preference;

public final class PipSettingListener implements Preference.OnPreferenceChangeListener {
    public final AppSettings prefs;
    public final SettingsFragment fragment;

    public PipSettingListener(AppSettings prefs, SettingsFragment sf) {
        this.prefs = prefs;
        this.fragment = sf;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object new_value) {
        if (Boolean.TRUE.equals(new_value) && !prefs.canUsePictureInPicture()) {
            try {
                final var ctx = fragment.requireContext();
                final var pkg = "package:" + ctx.getPackageName();
                final var intent = new Intent(Settings.ACTION_PICTURE_IN_PICTURE_SETTINGS,
                        Uri.parse(pkg));
                fragment.getActivityLauncher().launch(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            return false;
        }

        return true;
    }
}
