/*
 * Holds one int. Depending on kind, it either returns that int as a fallback value after an error
 * or tests format, frame or Integer values against it.
 */
package app.camera.settings;

import app.checks.Checks;
import app.filter.Matcher;
import app.stream.Transform;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.FrameDesc;

public final class IndexMatcher implements Transform, Matcher {
    public final int kind;
    public final int value;

    public IndexMatcher(int value, int kind) {
        this.kind = kind;
        // Every branch stores the same value, so kind only steers invoke and matches later.
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    this.value = value;
                    return;
                } else {
                    this.value = value;
                    return;
                }
            } else {
                this.value = value;
                return;
            }
        }
        this.value = value;
    }

    @Override // app.stream.Transform
    public Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                int index = this.value;
                Checks.checkParameter((Throwable) obj, "it");
                return Integer.valueOf(index);
            default:
                int index2 = this.value;
                Checks.checkParameter((Throwable) obj, "it");
                return Integer.valueOf(index2);
        }
    }

    // kind 2 compares a format index, kind 3 a frame index, any other kind an Integer
    @Override // app.filter.Matcher
    public boolean matches(Object obj) {
        int kind = this.kind;
        boolean found = false;
        boolean result = true;
        switch (kind) {
            // For example, IndexMatcher(5, 2) matches a FormatDesc whose format index is 5. The
            // object must be a FormatDesc, or the cast throws.
            case 2:
                int formatIndex = this.value;
                FormatDesc format = (FormatDesc) obj;
                if (format.getFormatIndex() == formatIndex) {
                    found = true;
                }
                return found;
            case 3:
                int frameIndex = this.value;
                FrameDesc frame = (FrameDesc) obj;
                if (frame.getFrameIndex() == frameIndex) {
                    found = true;
                }
                return found;
            default:
                int expected = this.value;
                // Kinds 0 and 1 end up here, and a null element would throw when it is unboxed.
                Integer number = (Integer) obj;
                if (number.intValue() != expected) {
                    result = false;
                }
                return result;
        }
    }
}
