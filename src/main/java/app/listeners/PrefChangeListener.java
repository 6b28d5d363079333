/*
 * One listener class serves two preferences, chosen by kind. Kind 0 enables a dependent preference
 * only while the new value is "SW". Any other kind guards a switch on a MainSettingsFragment that
 * needs external storage access before Android 10.
 */
package app.listeners;

import android.os.Build;

import androidx.preference.Preference;

import androidx.core.content.ContextCompat;

@SuppressWarnings("all")
public final class PrefChangeListener implements Preference.OnPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public PrefChangeListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        switch (this.kind) {
            case 0:
                Preference mjpegQualityPreference = (Preference) this.target;
                mjpegQualityPreference.setEnabled("SW".equals(newValue));
                return true;
            default:
                MainSettingsFragment fragment = (MainSettingsFragment) this.target;
                // Below API 29 without WRITE_EXTERNAL_STORAGE, switching on is refused and both
                // the write and the read storage permissions are requested through the fragment's
                // permission launcher.
                if (Boolean.TRUE.equals(newValue) && Build.VERSION.SDK_INT < 29) {
                    if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        fragment.getPermissionLauncher().launch(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
                        return false;
                    }
                    return true;
                }
                return true;
        }
    }
}
