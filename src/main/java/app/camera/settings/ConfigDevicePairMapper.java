/*
 * Pairs a loaded device config with the video mode it selects on the currently connected camera,
 * as one mapping step in a stream.
 */
package app.camera.settings;

import app.checks.Checks;
import app.holder.Holder;
import app.stream.Transform;
import app.tv.settings.SettingsFragment;
import app.util2.ValuePair;
import pl.seltavan.jni.VideoDevice;

public final class ConfigDevicePairMapper implements Transform {
    public final int kind;
    public final Holder connectedDevice;

    public ConfigDevicePairMapper(Holder holder, int kind) {
        this.kind = kind;
        this.connectedDevice = holder;
    }

    @Override // app.stream.Transform
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Holder connectedDevice = this.connectedDevice;
                DeviceConfig config = (DeviceConfig) obj;
                int none = SettingsFragment2.NONE;
                Checks.checkParameter(connectedDevice, "$connectedDevice");
                Checks.checkParameter(config, "config");
                // VideoMode.pick gets the formats of the held device, cast to VideoDevice, and the
                // packed selectedVideoConfig. The pair therefore carries both the stored choice
                // and the mode resolved from it.
                return new ValuePair<>(config, VideoMode.pick(((VideoDevice) connectedDevice.get()).getFormats(), config.selectedVideoConfig));
            default:
                // Any other kind runs the same steps; the only difference is which unused NONE
                // constant it reads.
                Holder connectedDevice2 = this.connectedDevice;
                DeviceConfig config2 = (DeviceConfig) obj;
                int none2 = SettingsFragment.NONE;
                Checks.checkParameter(connectedDevice2, "$connectedDevice");
                Checks.checkParameter(config2, "config");
                return new ValuePair<>(config2, VideoMode.pick(((VideoDevice) connectedDevice2.get()).getFormats(), config2.selectedVideoConfig));
        }
    }
}
