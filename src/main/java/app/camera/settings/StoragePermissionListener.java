/*
 * Below Android Q, blocks enabling a preference until write access to external storage is granted,
 * requesting write and read access instead. Disabling, Android Q and later, or an already granted
 * permission let the change through.
 */
package app.camera.settings;

import android.Manifest;
import android.os.Build;

import androidx.preference.Preference;

import permission.PermissionHelper;

public final class StoragePermissionListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public StoragePermissionListener(SettingsFragment sf) {
        this.fragment = sf;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object new_value) {
        if (Boolean.TRUE.equals(new_value) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final var context = fragment.requireContext();
            if (!PermissionHelper.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final var perms = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                fragment.getPermissionLauncher().launch(perms);
                // Refusing keeps the stored value off while the permission request runs.
                return false;
            }
        }

        return true;
    }
}
