/*
 * Holds one frame index and, depending on kind, either turns an error into that index, writes the
 * index into a DeviceConfig's frameInterval, or tests whether a FrameDesc carries it.
 */
package app.camera.settings;

import pl.seltavan.jni.FrameDesc;
import kotlin.jvm.internal.Intrinsics;
import io.reactivex.rxjava3.functions.Function;
import com.annimon.stream.function.Predicate;

public final class FrameIndexFilter implements Function, Predicate {
    public final int kind;
    public final int frameIndex;


    @Override
    public Object apply(Object value) {
        // With kind 0 the Throwable is ignored and frameIndex is returned as a fallback. Any other
        // kind overwrites frameInterval on the given config and returns that same object, so
        // frameIndex 5 turns a frameInterval of 2 into 5.
        switch (kind) {
            case 0:
                int frameInt = frameIndex;
                final Throwable tst = (Throwable) value;
                return Integer.valueOf(frameInt);
            default:
                int interval = frameIndex;

                DeviceConfig c = (DeviceConfig) value;
                Intrinsics.checkNotNullParameter((Object) c, "config");
                c.frameInterval = interval;
                return c;
        }
    }

    public FrameIndexFilter(final int frameIndex, final int kind) {
        this.kind = kind;
        this.frameIndex = frameIndex;
    }

    @Override
    public boolean test(Object value) {
        int frameIndex_ = frameIndex;
        FrameDesc obj = (FrameDesc) value;
        // The test ignores kind and matches only on equal frame indexes.
        return obj.getFrameIndex() == frameIndex_;
    }
}
