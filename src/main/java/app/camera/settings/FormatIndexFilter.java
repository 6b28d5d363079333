/*
 * Holds one format index and, depending on kind, either turns an error into that index, writes the
 * index into a DeviceConfig, or tests whether a FormatDesc carries it.
 */
package app.camera.settings;

import pl.seltavan.jni.FormatDesc;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.rxjava3.functions.Function;
import com.annimon.stream.function.Predicate;

public final class FormatIndexFilter implements Function, Predicate {


    public final int kind;
    public final int formatIndex;

    public FormatIndexFilter(final int formatIndex, final int kind) {
        this.kind = kind;
        this.formatIndex = formatIndex;
    }


    @Override
    public Object apply(final Object value) {
        // With kind 0 the Throwable is ignored and formatIndex is returned as a fallback. Any
        // other kind sets selectedVideoConfig on the given config and returns the same object, so
        // formatIndex 3 changes a config's selectedVideoConfig from 1 to 3.
        switch (kind) {
            case 0:
                int idx = formatIndex;
                Throwable error = (Throwable) value;
                return Integer.valueOf(idx);
            default:

                int index = formatIndex;
                DeviceConfig cfg = (DeviceConfig) value;
                Intrinsics.checkNotNullParameter((Object) cfg, "config");
                cfg.selectedVideoConfig = index;
                return cfg;
        }

    }

    @Override
    public boolean test(Object value) {

        int index = formatIndex;
        FormatDesc format = (FormatDesc) value;

        // The test ignores kind and matches only on equal format indexes.
        return format.getFormatIndex() == index;
    }
}
