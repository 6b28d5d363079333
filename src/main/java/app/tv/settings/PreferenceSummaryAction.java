/*
 * Handles either a result or an error for a SettingsFragment preference, chosen by kind. Kind 0
 * receives a pair of DeviceConfig and VideoMode and writes a formatted device string to the
 * preference. Any other kind receives a Throwable and writes an error string instead.
 */
package app.tv.settings;

import androidx.preference.Preference;

import app.camera.settings.DeviceConfig;
import app.camera.settings.VideoMode;
import app.util.FpsFormatter;

import kotlin.jvm.internal.Intrinsics;

import pl.seltavan.R;
import pl.seltavan.config.NoDeviceConfigException;

public final class PreferenceSummaryAction implements h7.d_2 {

    @Override
    public final void d(Object val) {
        switch (this.kind) {
            case 0: {
                final Preference preference = this.preference;
                final SettingsFragment settingsFragment = this.fragment;
                // The pair's first element must be a DeviceConfig and its second a VideoMode;
                // other contents fail the casts with a ClassCastException.
                e8.d_2 pair = (e8.d_2) val;
                int i = SettingsFragment.NONE;
                Intrinsics.checkNotNullParameter(preference, "$preference");
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                DeviceConfig deviceConfig = (DeviceConfig) pair.a;
                VideoMode videoMode = (VideoMode) pair.b;

                // Summary arguments are the color format name, frame width and height, and the
                // rate formatted from deviceConfig.frameInterval.
                preference.S(settingsFragment.getString(R.string.current_device_summary, videoMode.format.getColorFormat().name, videoMode.frame.getWidth(), videoMode.frame.getHeight(), FpsFormatter.formatFps(deviceConfig.frameInterval)));


                break;
            }
            default: {
                final Preference preference = this.preference;
                final SettingsFragment settingsFragment = this.fragment;
                // Cast without a check, so any kind other than 0 must only be given Throwables.
                Throwable throwable = (Throwable) val;
                int i = SettingsFragment.NONE;
                Intrinsics.checkNotNullParameter(preference, "$preference");
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");

                // A NoDeviceConfigException gets the no-config message plus an extra Q(false) call
                // on the preference, while every other error gets the generic USB device error
                // message.
                if (throwable instanceof NoDeviceConfigException) {
                    preference.Q(false);
                    preference.S(settingsFragment.P(R.string.no_config_error));
                } else {
                    preference.S(settingsFragment.P(R.string.usb_device_error_msg));
                }


                break;
            }
        }
    }

    public PreferenceSummaryAction(Preference preference, SettingsFragment fragment, int kind) {
        this.kind = kind;
        this.preference = preference;
        this.fragment = fragment;
    }
    public final int kind;
    public final Preference preference;
    public final SettingsFragment fragment;
}
