package app.dispatch;

import app.camera.settings.ConfigDefaults;
import app.camera.settings.DeviceConfig;
import app.camera.settings.FlagSubtraction;
import app.camera.settings.FlagUnion;
import app.func.IntOperation;
import arch.Converter;
import features.FeatureFlags;
import reactive.Observer;
import sqlite.SqlDatabase;

/**
 * With kind 0, modeName is run as SQL. With any other kind it is compared as a processing mode
 * name.
 */
public final class ProcessingModeUpdater implements Converter, Observer {

    public final int kind;

    public final String modeName;

    public ProcessingModeUpdater(String modeName, int kind) {
        this.kind = kind;
        this.modeName = modeName;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.kind) {
            case 0: {
                String modeName = this.modeName;
                ((SqlDatabase)object).execSQL(modeName);
                return null;
            }
            default: {
                String modeName = this.modeName;
                DeviceConfig config = (DeviceConfig)object;
                ConfigDefaults defaults = ConfigDefaults.INSTANCE;
                // The remote flag decides whether "LL" adds or clears bit 4
                IntOperation operation = FeatureFlags.remoteConfig().getBoolean("LL_PROCESSING") ? FlagUnion.INSTANCE : FlagSubtraction.INSTANCE;
                if ("LL".equals(modeName)) {
                    // Bit 1 is set first, then the operation adds or clears bit 4. Starting from 0
                    // this gives 5 with the flag on and 1 with it off.
                    config.flags = ((Number)operation.invoke(config.flags | 1, 4)).intValue();
                } else if ("SW".equals(modeName)) {
                    // Bit 1 is set and bit 4 cleared, so flags 5 become 1.
                    config.flags = (config.flags | 1) & ~4;
                } else {
                    // Any other name, including null, clears only bit 1. Flags 5 become 4, which
                    // the processing label still reports as "HW".
                    config.flags &= ~1;
                }
                return config;
            }
        }
    }
}
