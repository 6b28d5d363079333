package stubs.usbcamera;

import android.util.Log;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.FrameBuffer;
import pl.seltavan.jni.UVCException;
import pl.seltavan.jni.VideoFrameListener;
import pl.seltavan.jni.VideoStream;

/**
 * Stand-in for the native side of pl.seltavan.jni.VideoStream (library "nextcamera"): a stream of
 * the synthetic camera sends moving colour bars (YUY2 bytes, or JPEG bytes for MJPEG) from a thread
 * of its own: onStreamStart, then onFrameUpdate at the frame rate, then onStreamStop on release.
 */
@Implements(VideoStream.class)
public class ShadowVideoStream {
    /** Colour bars as RGB: white, yellow, cyan, green, magenta, red, blue, black. */
    private static final int[] BARS = {0xffffff, 0xffff00, 0x00ffff, 0x00ff00, 0xff00ff, 0xff0000, 0x0000ff, 0x000000};

    /** An open stream; frame holds its latest frame, which the FrameBuffer shadow reads. */
    static final class Stream extends Thread {
        final boolean mjpeg;
        final int width, height, interval;
        final VideoFrameListener listener;
        final FrameBuffer buffer = new FrameBuffer();
        volatile boolean running = true;
        volatile byte[] frame = new byte[0];
        int frames;

        Stream(long handle, boolean mjpeg, int width, int height, int interval, VideoFrameListener listener) {
            super("SyntheticCamera-stream-" + handle);
            setDaemon(true);
            buffer.nPtr = handle;
            ((ShadowFrameBuffer) Shadow.extract(buffer)).stream = this;
            this.mjpeg = mjpeg;
            this.width = width;
            this.height = height;
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public void run() {
            call(listener::onStreamStart);
            long start = System.nanoTime();
            for (int n = 0; running; n++) {
                frame = mjpeg ? jpeg(n) : yuy2(n);
                final int number = n;
                call(() -> listener.onFrameUpdate(buffer, frame.length, number, false));
                frames = n + 1;
                // interval is in 100 ns units, so 333333 waits about 33.3 ms; deadlines count from
                // start, so a slow frame shortens the next wait instead of drifting.
                LockSupport.parkNanos(start + (n + 1) * interval * 100L - System.nanoTime());
            }
            call(() -> listener.onStreamStop(0));
        }

        /** Like the native thread, a callback's exception is logged and the stream goes on. */
        private void call(Runnable callback) {
            try {
                callback.run();
            } catch (RuntimeException e) {
                Log.w("SyntheticCamera", "frame listener failed", e);
            }
        }

        /** One row of RGB colour bars, moved 8 pixels to the left per frame. */
        private int[] row(int n) {
            int[] row = new int[width];
            // Bar index: at width 640 and n = 0, x = 80 gives 80 * 8 / 640 = 1, yellow; adding 8 *
            // n before the modulo wraps the bars around.
            for (int x = 0; x < width; x++) row[x] = BARS[(x + 8 * n) % width * BARS.length / width];
            return row;
        }

        private byte[] yuy2(int n) {
            int[] rgb = row(n);
            byte[] line = new byte[width * 2];
            for (int x = 0; x < width; x++) {
                int r = rgb[x] >> 16 & 0xff, g = rgb[x] >> 8 & 0xff, b = rgb[x] & 0xff;
                line[2 * x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Even pixels carry U and odd pixels V, the byte layout ShadowFrameBuffer reads
                // back; each pixel's chroma comes from its own colour, not the pair's average.
                line[2 * x + 1] = (byte) (x % 2 == 0
                        ? ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128
                        : ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
            byte[] data = new byte[line.length * height];
            for (int y = 0; y < height; y++) System.arraycopy(line, 0, data, y * line.length, line.length);
            return data;
        }

        private byte[] jpeg(int n) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
            int[] rgb = row(n);
            for (int y = 0; y < height; y++) System.arraycopy(rgb, 0, pixels, y * width, width);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        }
    }

    static final Map<Long, Stream> streams = new ConcurrentHashMap<>();

    /** Starts the chosen format and frame at the supported interval nearest to the one asked for. */
    @Implementation
    protected static long openStream2(long devicePtr, int formatIndex, int frameIndex, int frameInterval,
                                      VideoFrameListener listener) throws UVCException {
        if (formatIndex < 1 || formatIndex > SyntheticCamera.FORMAT_TYPES.length
                || frameIndex < 1 || frameIndex > SyntheticCamera.FRAME_SIZES.length) {
            throw new UVCException("No format " + formatIndex + " frame " + frameIndex, UVCException.UVC_ERROR_OTHER);
        }
        int interval = SyntheticCamera.INTERVALS[0];
        for (int supported : SyntheticCamera.INTERVALS) {
            if (Math.abs(supported - frameInterval) < Math.abs(interval - frameInterval)) interval = supported;
        }
        long handle = SyntheticCamera.newHandle();
        int[] size = SyntheticCamera.FRAME_SIZES[frameIndex - 1];
        boolean mjpeg = SyntheticCamera.FORMAT_TYPES[formatIndex - 1] == FormatDesc.UVC_VS_FORMAT_MJPEG;
        Stream stream = new Stream(handle, mjpeg, size[0], size[1], interval, listener);
        streams.put(handle, stream);
        stream.start();
        return handle;
    }

    /** Stops the stream and waits for its thread, which sends onStreamStop. */
    @Implementation
    protected static void release(long ptr) {
        Stream stream = streams.remove(ptr);
        if (stream == null) return;
        stream.running = false;
        // A release from inside a listener callback runs on the stream's own thread, where join
        // would only wait out the whole timeout.
        if (Thread.currentThread() == stream) return;
        try {
            stream.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected static void dump(long ptr, String path) {
        Stream stream = streams.get(ptr);
        if (stream == null) return;
        try (FileWriter out = new FileWriter(path, true)) {
            out.write(String.format("stream %s %dx%d interval %d, %d frames sent%n",
                    stream.mjpeg ? "MJPEG" : "YUY2", stream.width, stream.height, stream.interval, stream.frames));
        } catch (IOException e) {
            Log.w("SyntheticCamera", "dump failed", e);
        }
    }

    static void reset() {
        for (long handle : streams.keySet()) release(handle);
    }
}
