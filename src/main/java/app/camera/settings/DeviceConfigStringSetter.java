/*
 * Applies one string setting to the DeviceConfig passed to d and stores it through
 * preferences.configs.insert. Kind 0 parses the value as an aspect ratio and also passes the
 * config to preferences.changes.e. Kind 1 and every other kind each toggle a single bit of
 * mjpegOptions and only store the config.
 */
package app.camera.settings;

import app.utils.MiscUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceConfigStringSetter implements h7.d_2 {
    public final int kind;
    public final String value;
    public final VideoConfigPreferences preferences;

    public DeviceConfigStringSetter(String str, VideoConfigPreferences videoConfigPreferences, int kind) {
        this.kind = kind;
        this.value = str;
        this.preferences = videoConfigPreferences;
    }

    @Override
    public final void d(Object obj) {
        switch (kind) {
            case 0: {
                DeviceConfig config = (DeviceConfig) obj;
                config.aspectRatio = MiscUtilsKt.parseAspectRatio(this.value);
                this.preferences.configs.insert(config);
                this.preferences.changes.e(config);
                return;
            }
            case 1: {
                DeviceConfig config = (DeviceConfig) obj;
                // Bit 0 of the MJPEG options: software ("SW") decoder.
                if (Intrinsics.areEqual("SW", this.value)) {
                    // Example: options 2 with the value "SW" become 3, and options 3 with any
                    // other value, null included, become 2. The comparison is exact, so "sw"
                    // clears the bit.
                    config.mjpegOptions |= 1;
                } else {
                    config.mjpegOptions &= ~1;
                }
                this.preferences.configs.insert(config);
                return;
            }
            default: {
                DeviceConfig config = (DeviceConfig) obj;
                // Bit 1 of the MJPEG options: "ISLOW" decoding quality.
                if (Intrinsics.areEqual("ISLOW", this.value)) {
                    // Only bit 1 changes and bit 0 keeps its value; for example, options 1 with
                    // "ISLOW" become 3.
                    config.mjpegOptions |= 2;
                } else {
                    config.mjpegOptions &= ~2;
                }
                this.preferences.configs.insert(config);
                return;
            }
        }
    }
}
