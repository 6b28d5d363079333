/*
 * Function that ignores the incoming Throwable and returns a new DeviceConfig built from the
 * owner's getCtrlType and getMediaType values. It fits where an error has to be replaced by a
 * fresh configuration.
 */
package app.camera.settings;

import io.reactivex.rxjava3.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceConfigFactory implements Function<Throwable, DeviceConfig> {

    public final int kind;
    public final CameraPreferences owner;

    public DeviceConfigFactory(final CameraPreferences p, final int kind) {
        this.kind = kind;
        owner = p;
    }

    @Override
    public DeviceConfig apply(Throwable value) {
        // Both branches build the same config; any kind other than 0 takes the default branch.
        switch (kind) {
            case 0:
                CameraPreferences cameraPreferences = owner;
                Throwable it = (Throwable) value;

                Intrinsics.checkNotNullParameter(cameraPreferences, "this$0");
                return new DeviceConfig(cameraPreferences.getCtrlType(), cameraPreferences.getMediaType());

            default:
                CameraPreferences cameraP = owner;
                Throwable th = (Throwable) value;
                Intrinsics.checkNotNullParameter(cameraP, "this$0");
                return new DeviceConfig(cameraP.getCtrlType(), cameraP.getMediaType());
        }

    }
}
