/*
 * Applies one integer setting to the DeviceConfig passed to d. Kind 0 writes selectedVideoConfig,
 * and any other kind writes frameInterval. In both cases the changed config is stored through
 * preferences.configs.insert and then passed to preferences.changes.e.
 */
package app.camera.settings;

public final class DeviceConfigIntSetter implements h7.d_2 {
    public final int kind;
    public final int value;
    public final VideoConfigPreferences preferences;

    public DeviceConfigIntSetter(int value, VideoConfigPreferences videoConfigPreferences, int kind) {
        this.kind = kind;
        this.value = value;
        this.preferences = videoConfigPreferences;
    }

    @Override
    public final void d(Object obj) {
        switch (kind) {
            case 0: {
                DeviceConfig t = (DeviceConfig) obj;
                t.selectedVideoConfig = this.value;
                // insert runs synchronously on the thread that calls d, so the row is written
                // before e receives the config.
                this.preferences.configs.insert(t);
                this.preferences.changes.e(t);
                return;
            }
            default: {
                DeviceConfig t = (DeviceConfig) obj;
                t.frameInterval = this.value;
                this.preferences.configs.insert(t);
                this.preferences.changes.e(t);
                return;
            }
        }
    }
}
