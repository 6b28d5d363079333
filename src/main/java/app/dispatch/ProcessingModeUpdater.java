/*
 * Applies a named processing mode, chosen by kind, either as SQL run on a database or as bit
 * changes to a DeviceConfig's mjpegOptions, which it returns.
 */
package app.dispatch;

import app.camera.settings.DeviceConfig;
import app.camera.settings.FlagSubtraction;
import app.camera.settings.FlagUnion;
import androidx.sqlite.db.SupportSQLiteDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import io.reactivex.rxjava3.functions.Function;
import kotlin.jvm.functions.Function2;

public final class ProcessingModeUpdater implements Function {

    public final int kind;

    /**
     * SQL text for kind 0, or a mode name such as "LL" or "SW" for other kinds.
     */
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
                ((SupportSQLiteDatabase)object).execSQL(modeName);
                return null;
            }
            default: {
                String modeName = this.modeName;
                DeviceConfig config = (DeviceConfig)object;
                // The remote flag decides whether "LL" adds or clears bit 4
                Function2 operation = FirebaseRemoteConfig.getInstance().getBoolean("LL_PROCESSING") ? FlagUnion.INSTANCE : FlagSubtraction.INSTANCE;
                if ("LL".equals(modeName)) {
                    // LL first sets bit 1, then passes that value and 4 to the operation chosen
                    // above.
                    config.mjpegOptions = ((Number)operation.invoke(config.mjpegOptions | 1, 4)).intValue();
                } else if ("SW".equals(modeName)) {
                    // SW sets bit 1 and clears bit 4, e.g. options 6 becomes 3.
                    config.mjpegOptions = (config.mjpegOptions | 1) & ~4;
                } else {
                    // Any other name, such as "HW", clears only bit 1, e.g. 5 becomes 4.
                    config.mjpegOptions &= ~1;
                }
                return config;
            }
        }
    }
}
