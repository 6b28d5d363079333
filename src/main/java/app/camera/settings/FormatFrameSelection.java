/*
 * Pairs a format descriptor with one of its frame descriptors and picks that pair from a device's
 * format list using a packed index. select reads the upper bits of the index as a format selector
 * and the low byte as a frame selector. When nothing matches, it falls back to the first format
 * and to the chosen format's default frame.
 */
package app.camera.settings;

import java.util.Iterator;
import java.util.Locale;

import com.annimon.stream.Stream;
import com.annimon.stream.operator.ObjFilter;
import pl.seltavan.config.NoDeviceConfigException;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.FrameDesc;
import app.util.OptionalValue;

public final class FormatFrameSelection {
    public final FormatDesc format;
    public final FrameDesc frame;

    public FormatFrameSelection(FormatDesc fmt, FrameDesc frame) {
        this.format = fmt;
        this.frame = frame;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale, giving for example a color
        // format name followed by 1920x1080.
        return String.format(Locale.US,"%s %dx%d", format.getColorFormat().getName(), frame.getWidth(), frame.getHeight());
    }

    public static FormatFrameSelection select(FormatDesc[] formatDescs, int configItemsIndex) {
        if (formatDescs.length == 0) {
            // An empty list throws NoDeviceConfigException unchecked; sneakyThrow never returns,
            // so the outer throw only satisfies the compiler.
            throw sneakyThrow(new NoDeviceConfigException());
        }
        final var entry = formatDescs[0];

        final FormatDesc selectedFormat;
        final FrameDesc selectedFrame;
        // A negative index skips both filters and takes the first format with its default frame;
        // an index of zero still goes through the filters.
        if (configItemsIndex < 0) {
            selectedFormat = entry;
            selectedFrame = entry.getDefaultFrame();
        } else {
            // For example, 0x0203 gives frame selector 3 here and format selector 2 below.
            final int findIndex = configItemsIndex & 0xff;
            // the upper bits select the format, which may match at most once
            final Iterator formats = new ObjFilter<>(Stream.of(formatDescs).iterator(),
                    new FormatIndexFilter(configItemsIndex >> 8, 2));
            final OptionalValue foundFormat;
            if (formats.hasNext()) {
                final Object match = formats.next();
                if (formats.hasNext()) {
                    throw new IllegalStateException("Stream contains more than one element");
                }
                foundFormat = new OptionalValue<>(match);
            } else {
                foundFormat = OptionalValue.EMPTY;
            }
            // With no matching format the first entry is used, and frames are then searched in
            // that entry.
            selectedFormat = (FormatDesc) (foundFormat.value != null ? foundFormat.value : entry);

            // the low byte selects the frame, the first match wins
            final Iterator frames = new ObjFilter<>(Stream.of(selectedFormat.getFrameDescs()).iterator(),
                    new FrameIndexFilter(findIndex, 2));
            final OptionalValue foundFrame;
            if (frames.hasNext()) {
                foundFrame = new OptionalValue<>(frames.next());
            } else {
                foundFrame = OptionalValue.EMPTY;
            }
            final var defaultFrame = selectedFormat.getDefaultFrame();
            selectedFrame = (FrameDesc) (foundFrame.value != null ? foundFrame.value : defaultFrame);
        }
        return new FormatFrameSelection(selectedFormat, selectedFrame);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
