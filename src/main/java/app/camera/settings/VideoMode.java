/*
 * Pairs a FormatDesc with one of its FrameDesc entries and picks that pair from the formats a
 * device reports. pick splits a packed selection number into a format key and a frame key. It
 * falls back to the first format, and to defaultFrameOf, when nothing matches. toString gives a
 * short label from the color format name and the frame size.
 */
package app.camera.settings;

import androidx.annotation.NonNull;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.operator.ObjFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import app.transport.DbMapper;
import pl.seltavan.config.NoDeviceConfigException;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.FrameDesc;

public class VideoMode {
    @NonNull
    public final FormatDesc format;
    @NonNull
    public final FrameDesc frame;

    public VideoMode(@NonNull FormatDesc formatDesc, @NonNull FrameDesc frameDesc) {
        this.format = formatDesc;
        this.frame = frameDesc;
    }

    @NonNull
    public static VideoMode pick(@NonNull FormatDesc[] formatDescArr, int i) throws NoDeviceConfigException {
        FrameDesc frameDesc;
        if (formatDescArr.length != 0) {
            FormatDesc format;
            if (i < 0) {
                format = formatDescArr[0];
                frameDesc = defaultFrameOf(format);
            } else {
                // The bits above the low byte select the format, the low byte selects the frame.
                int i2 = i & 255;
                Iterator<FormatDesc> formats = new ObjFilter<>(Stream.of(formatDescArr).iterator(), new IndexMatcher(i >> 8, 2));
                Optional<FormatDesc> matchedFormat;
                if (formats.hasNext()) {
                    FormatDesc candidate = formats.next();
                    // More than one matching format throws IllegalStateException. No match falls
                    // back to formatDescArr[0].
                    if (formats.hasNext()) {
                        throw new IllegalStateException("Stream contains more than one element");
                    }
                    matchedFormat = Optional.of(candidate);
                } else {
                    matchedFormat = Optional.empty();
                }
                format = matchedFormat.orElse(formatDescArr[0]);
                Iterator<FrameDesc> frames = new ObjFilter<>(Stream.of(format.getFrameDescs()).iterator(), new IndexMatcher(i2, 3));
                Optional<FrameDesc> matchedFrame;
                if (frames.hasNext()) {
                    FrameDesc candidate = frames.next();
                    if (frames.hasNext()) {
                        throw new IllegalStateException("Stream contains more than one element");
                    }
                    matchedFrame = Optional.of(candidate);
                } else {
                    matchedFrame = Optional.empty();
                }
                // defaultFrameOf runs even when a frame matched, because orElse takes an already
                // computed value.
                frameDesc = matchedFrame.orElse(defaultFrameOf(format));
            }
            return new VideoMode(format, frameDesc);
        }
        throw new NoDeviceConfigException();
    }

    @NonNull
    public static FrameDesc defaultFrameOf(@NonNull FormatDesc formatDesc) {
        FrameDesc[] frameDescs = formatDesc.getFrameDescs();
        // A null frame array becomes an empty stream. The first frame accepted by
        // DbMapper.NINETEEN wins, otherwise getDefaultFrame is returned.
        Stream<FrameDesc> frameStream = frameDescs == null ? Stream.of(Collections.<FrameDesc>emptyList()) : Stream.of(frameDescs);
        Iterator<FrameDesc> frames = new ObjFilter<>(frameStream.iterator(), DbMapper.NINETEEN);
        Optional<FrameDesc> found;
        if (frames.hasNext()) {
            found = Optional.of(frames.next());
        } else {
            found = Optional.empty();
        }
        return found.orElse(formatDesc.getDefaultFrame());
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.US keeps the digits in ASCII whatever the device locale. The result is the color
        // format name followed by a size such as 640x480.
        return String.format(Locale.US, "%s %dx%d", this.format.getColorFormat().name,
                Integer.valueOf(this.frame.getWidth()), Integer.valueOf(this.frame.getHeight()));
    }
}
