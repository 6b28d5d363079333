/*
 * Describes one stream configuration of a VideoDevice, taken from a frame descriptor as format
 * index, frame index and frame interval, and runs it through a native stream handle. start opens
 * the native stream and registers the object in the device's streams list. close releases the
 * handle and unregisters it, which VideoDevice.close relies on. A nativeHandle of 0 means the
 * stream is not running.
 */
package pl.seltavan.jni;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.File;

import com.google.common.base.MoreObjects;

import app.util.FpsFormatter;

public class VideoStream {
    @NonNull
    public final FrameDesc frameDesc;
    public final int width;
    public final int height;
    public final byte formatIndex;
    public final byte frameIndex;
    public final int frameInterval;
    @NonNull
    public final VideoDevice device;
    public int index = 0;
    /**
     * 0 until start opens the stream and again after close; dumpToFile and close make no native
     * call while it is 0.
     */
    public long nativeHandle;

    public VideoStream(@NonNull VideoDevice device, @NonNull FrameDesc desc, int interval) {
        this.device = device;
        this.frameDesc = desc;
        width = desc.getWidth();
        height = desc.getHeight();
        formatIndex = desc.getFormatDesc().getFormatIndex();
        frameIndex = desc.getFrameIndex();
        frameInterval = interval;
    }

    public final boolean dumpToFile(@NonNull File file) {
        if (nativeHandle != 0) {
            dump(nativeHandle, file.getPath());
            return true;
        }
        return false;
    }

    public final void close() {
        if (nativeHandle != 0) {
            release(nativeHandle);
            nativeHandle = 0;
        }
        // Runs even when the handle is already 0, so a second close only repeats a list removal
        // that finds nothing.
        device.streams.remove(this);
    }

    public final void start(@NonNull VideoFrameListener listener) {
        // Opens the stream only when the device is open and this stream is not yet running
        if (device.isOpen() && !(device.isOpen() && nativeHandle != 0)) {
            nativeHandle = openStream2(device.nativePtr, formatIndex, frameIndex, frameInterval, listener);
            // Registering here is what lets VideoDevice.close release this stream before the
            // device handle.
            device.streams.add(this);
        }
    }

    public final ColorFormat getColorFormat2() {
        return frameDesc.getFormatDesc().getColorFormat();
    }

    @NonNull
    @Override
    public final String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.addValue(getColorFormat2());
        // The interval is handed to FpsFormatter unchanged, giving text such as 640x480@ followed
        // by the formatted rate.
        helper.addValue(width + "x" + height + "@" + FpsFormatter.INSTANCE.formatFps(frameInterval));
        return helper.toString();
    }

    @Keep
    private static native long openStream2(final long ptr, final int formatIndex, final int frameIndex, final int frameInterval, final VideoFrameListener listener);

    @Keep
    private static native void release(final long ptr);

    @Keep
    private static native void dump(final long ptr, final String outputFile);

    @Keep
    private static native byte currentFormatIndex(final long id);

    @Keep
    private static native byte currentFrameIndex(final long id);

    @Keep
    private static native int currentFrameInterval(final long id);

    @Keep
    private static native void takePhoto(final long id);
}
