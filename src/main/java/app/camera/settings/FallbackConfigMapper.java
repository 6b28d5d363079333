/*
 * Recovers from a failed config load by putting in a new config for the owner's vendor and product
 * IDs, so the stream can continue with defaults.
 */
package app.camera.settings;

import app.checks.Checks;
import app.stream.Transform;

public final class FallbackConfigMapper implements Transform {
    public final int kind;
    public final VideoConfigPreferences owner;

    public FallbackConfigMapper(VideoConfigPreferences owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // app.stream.Transform
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                VideoConfigPreferences owner = this.owner;
                Throwable error = (Throwable) obj;
                Checks.checkParameter(owner, "this$0");
                Checks.checkParameter(error, "it");
                // The error is only checked to be non-null and its type does not matter. Both
                // kinds return a new config on each call, never a shared one.
                return new DeviceConfig(owner.vendorId, owner.productId);
            default:
                VideoConfigPreferences owner2 = this.owner;
                Throwable error2 = (Throwable) obj;
                Checks.checkParameter(owner2, "this$0");
                Checks.checkParameter(error2, "it");
                return new DeviceConfig(owner2.vendorId, owner2.productId);
        }
    }
}
