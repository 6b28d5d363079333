/*
 * Reacts to a permission request's result in one of three ways, picked by the constructor used.
 * For the overlay and TV fragments, it passes a ViewApiCallback for the clicked view to the
 * fragment's API connection through runWithApi. For a settings switch, it turns that switch on,
 * turns its paired switch off and logs the change. The result array is never read, so each kind
 * acts the same whatever it holds.
 */
package app.overlay.ui;

import android.view.View;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.camera.settings.SettingsFragment;
import app.diagnostics.AnalyticsEvents;
import permissions.PermissionCallback;
import pl.seltavan.OverlayFragment;
import pl.seltavan.tv.TVOverlayFragment;

public final class ClickActionCallback implements PermissionCallback {

    public final Object first;
    public final Object second;
    // Selects which of the handlers below this instance runs
    public final int kind;

    @Override
    public final void onPermissionsResult(final String[] result) {
        switch (kind) {
            case 0:  {
                final OverlayFragment fragment = (OverlayFragment) first;
                final View view = (View) second;

                fragment.getApiConnection().runWithApi(new ViewApiCallback(view, fragment));
                break;
            }
            case 1:  {
                final Preference preference = (Preference) first;
                final SettingsFragment.PermissionSwitchListener PermissionSwitchListener = (SettingsFragment.PermissionSwitchListener) second;

                // Turn this switch on and its counterpart off
                final SwitchPreference switchPreference = (SwitchPreference) preference;
                switchPreference.Z(true);
                PermissionSwitchListener.otherSwitch.Z(false);
                // The key is read after the switch is set, and it is logged with true to match the
                // new on state.
                final String key = switchPreference.getKey();
                AnalyticsEvents.logPreferenceChange(key, true);
                break;
            }
            case 2:  {
                final TVOverlayFragment fragment = (TVOverlayFragment) first;
                final View view = (View) second;

                fragment.getApiConnection().runWithApi(new ViewApiCallback(view, fragment));
                break;
            }
        }
    }

    /**
     * Each constructor fixes kind from its argument types, so kind and the casts in
     * onPermissionsResult always agree.
     */
    public ClickActionCallback(Preference first, SettingsFragment.PermissionSwitchListener second) {
        this.kind = 1;
        this.first = first;
        this.second = second;
    }

    public ClickActionCallback(OverlayFragment first, View second) {
        this.kind = 0;
        this.first = first;
        this.second = second;
    }

    public ClickActionCallback(TVOverlayFragment first, View second) {
        this.kind = 2;
        this.first = first;
        this.second = second;
    }

}
