/*
 * Updates a device preference from the result of loading that device's config. Kind 0 receives the
 * config together with its resolved video mode; any other kind receives the error.
 */
package app.camera.settings;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.checks.Checks;
import app.stream.Sink;
import app.util.FpsFormatter;
import app.util2.ValuePair;
import pl.seltavan.R;
import pl.seltavan.config.NoDeviceConfigException;

public final class DeviceSummaryConsumer implements Sink {
    public final int kind;
    public final Preference preference;
    public final SettingsFragment2 owner;

    public DeviceSummaryConsumer(Preference preference, SettingsFragment2 settingsFragment2, int kind) {
        this.kind = kind;
        this.preference = preference;
        this.owner = settingsFragment2;
    }

    @Override // app.stream.Sink
    public final void receive(Object obj) {
        switch (this.kind) {
            case 0:
                Preference preference = this.preference;
                Fragment owner = this.owner;
                // pair.first must be a DeviceConfig and pair.second a VideoMode, which is the
                // shape ConfigDevicePairMapper produces.
                ValuePair pair = (ValuePair) obj;
                int none = SettingsFragment2.NONE;
                Checks.checkParameter(preference, "$preference");
                Checks.checkParameter(owner, "this$0");
                DeviceConfig deviceConfig = (DeviceConfig) pair.first;
                VideoMode videoMode = (VideoMode) pair.second;
                // The current_device_summary template is filled with the colour format label, the
                // width, the height and the frame rate that FpsFormatter derives from
                // frameInterval. The resulting text is passed to S.
                preference.S(((SettingsFragment2) owner).getString(R.string.current_device_summary, videoMode.format.getColorFormat().label, videoMode.frame.getWidth(), videoMode.frame.getHeight(), FpsFormatter.formatFps(deviceConfig.frameInterval)));
                return;
            default:
                Preference preference2 = this.preference;
                Fragment owner2 = this.owner;
                Throwable error = (Throwable) obj;
                int none2 = SettingsFragment2.NONE;
                Checks.checkParameter(preference2, "$preference");
                Checks.checkParameter(owner2, "this$0");
                // A missing config gets its own message and also calls Q(false). Any other error
                // only passes the USB error message to S and leaves Q alone.
                if (error instanceof NoDeviceConfigException) {
                    preference2.Q(false);
                    preference2.S(((SettingsFragment2) owner2).P(R.string.no_config_error));
                    return;
                } else {
                    preference2.S(((SettingsFragment2) owner2).P(R.string.usb_device_error_msg));
                    return;
                }
        }
    }
}
