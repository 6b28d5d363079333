package app.listeners;

import android.os.Build;

import androidx.preference.Preference;

import ga.u_2;

import y1.b_2;

/**
 * Behaviour depends on kind: 0 treats target as a preference to update, any other value treats it
 * as a MainSettingsFragment.
 */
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
                int defaultValue = UsbCameraPreferenceFragment.DEFAULT_VALUE;
                u_2.k(mjpegQualityPreference, "$mjpegQualityPreference");
                u_2.k(pref, "<anonymous parameter 0>");
                // The change is always accepted; only the target preference reacts to whether the
                // new value matches "SW".
                mjpegQualityPreference.P(u_2.d(newValue, "SW"));
                return true;
            default:
                MainSettingsFragment fragment = (MainSettingsFragment) this.target;
                int defaultValue2 = MainSettingsFragment.DEFAULT_VALUE;
                u_2.k(fragment, "this$0");
                u_2.k(pref, "<anonymous parameter 0>");
                // Only enabling on API levels below 29 needs storage permission. Without it the
                // permission request starts and the change is rejected, so the switch stays off
                // until set again.
                if (u_2.d(newValue, Boolean.TRUE) && Build.VERSION.SDK_INT < 29) {
                    if (!b_2.a(fragment.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        fragment.permissionLauncher.a(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
                        return false;
                    }
                    return true;
                }
                return true;
        }
    }
}
