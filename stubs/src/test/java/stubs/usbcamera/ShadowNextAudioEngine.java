/*
 * Engines live in a static map shared across tests until reset, and each sink runs on a daemon
 * thread that stops once the engine's sink field no longer points at it.
 */
package stubs.usbcamera;

import static stubs.usbcamera.SyntheticCamera.set;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.seltavan.jni.AudioStreamInfo;
import pl.seltavan.jni.NextAudioEngine;
import pl.seltavan.jni.UACAudioSource;

/**
 * Stand-in for the native side of pl.seltavan.jni.NextAudioEngine (library "nextcamera"): each
 * started source is a sine tone (the camera's microphone 660 Hz, any other device 440 Hz); the sink
 * gets their mix as interleaved 16-bit stereo PCM at 48 kHz, in 10 ms chunks, from a thread of its own.
 */
@Implements(NextAudioEngine.class)
public class ShadowNextAudioEngine {
    static final int SAMPLE_RATE = 48000;
    static final byte CHANNELS = 2;
    private static final int BURST = SAMPLE_RATE / 100;

    /** A started source: a tone of its own pitch at its gain and input volume. */
    static final class Source {
        final AudioStreamInfo info;
        final double pitch;
        final float gain;
        volatile float volume = 1f;

        Source(AudioStreamInfo info, double pitch, float gain) {
            this.info = info;
            this.pitch = pitch;
            this.gain = gain;
        }

        float amplitude() {
            return 0.25f * gain * volume;
        }
    }

    /** One engine: its sources by device id, the output volume and the sink's writer thread. */
    static final class Engine {
        final Map<Integer, Source> sources = new ConcurrentHashMap<>();
        volatile float output = 1f;
        volatile Thread sink;

        float peak() {
            float sum = 0;
            for (Source source : sources.values()) sum += source.amplitude();
            return Math.min(1f, sum * output);
        }
    }

    static final Map<Long, Engine> engines = new ConcurrentHashMap<>();

    @Implementation
    protected static long init(int[] cores) {
        long handle = SyntheticCamera.newHandle();
        engines.put(handle, new Engine());
        return handle;
    }

    @Implementation
    protected static void release(long ptr) {
        Engine engine = engines.remove(ptr);
        if (engine != null) engine.sink = null;
    }

    private static AudioStreamInfo start(long ptr, int deviceId, double pitch, float gain) {
        AudioStreamInfo info = new AudioStreamInfo();
        set(info, "deviceId", deviceId);
        set(info, "sampleRate", SAMPLE_RATE);
        set(info, "channelCount", (int) CHANNELS);
        set(info, "format", AudioStreamInfo.PCM_I16);
        set(info, "direction", 1); // input
        set(info, "framesPerBurst", BURST);
        engines.get(ptr).sources.put(deviceId, new Source(info, pitch, gain));
        return info;
    }

    @Implementation
    protected static AudioStreamInfo startSourceStream(long ptr, int deviceId, float gain) {
        return start(ptr, deviceId, 440, gain);
    }

    /** The camera's microphone, keyed as AudioDevice.getDeviceId() keys it: vendor << 16 | product. */
    @Implementation
    protected static AudioStreamInfo startSourceStream(long ptr, long devicePtr, UACAudioSource source, float gain) {
        // devicePtr and source are ignored: whichever UAC source is passed, the same 660 Hz tone
        // starts, and a second call replaces the first under the same key.
        return start(ptr, SyntheticCamera.VENDOR_ID << 16 | SyntheticCamera.PRODUCT_ID, 660, gain);
    }

    @Implementation
    protected static AudioStreamInfo getSourceStreamInfo(long ptr, int deviceId) {
        Source source = engines.get(ptr).sources.get(deviceId);
        return source == null ? null : source.info;
    }

    @Implementation
    protected static void stopSourceStream(long ptr, int deviceId) {
        engines.get(ptr).sources.remove(deviceId);
    }

    @Implementation
    protected static void setInputVolume(long ptr, int deviceId, float volume) {
        Source source = engines.get(ptr).sources.get(deviceId);
        if (source != null) source.volume = volume;
    }

    @Implementation
    protected static void setOutputVolume(long ptr, float volume) {
        engines.get(ptr).output = volume;
    }

    @Implementation
    protected static void getPeakVolume(long ptr, float[] target) {
        // The peak is the sum of the sources' nominal amplitudes, not measured from samples: two
        // sources at gain 1 and volume 1 give 0.5 on both channels.
        target[0] = target[1] = engines.get(ptr).peak();
    }

    @Implementation
    protected static void getStreamPeakVolume(long ptr, float[] target, int deviceId) {
        Source source = engines.get(ptr).sources.get(deviceId);
        target[0] = target[1] = source == null ? 0f : Math.min(1f, source.amplitude());
    }

    @Implementation
    protected static String dumpInputStream(long ptr, int deviceId) {
        Source source = engines.get(ptr).sources.get(deviceId);
        return source == null ? "no stream " + deviceId
                : "stream " + deviceId + ": " + SAMPLE_RATE + " Hz, " + CHANNELS + " ch, PCM_I16, tone " + source.pitch + " Hz";
    }

    /** Writes the mix to the file descriptor fd until removeSink, release or a failed write. */
    @Implementation
    protected static void addSink(long ptr, int fd) {
        Engine engine = engines.get(ptr);
        Thread writer = new Thread(() -> writeSink(engine, fd), "SyntheticCamera-audio-sink");
        writer.setDaemon(true);
        engine.sink = writer;
        writer.start();
    }

    @Implementation
    protected static void removeSink(long ptr, int id) {
        engines.get(ptr).sink = null;
    }

    private static void writeSink(Engine engine, int fd) {
        Map<Source, Double> phases = new HashMap<>();
        byte[] chunk = new byte[BURST * CHANNELS * 2];
        long start = System.nanoTime();
        // The descriptor is reopened through its /proc path, which exists only on Linux hosts;
        // elsewhere the open fails and the sink just logs a warning and ends.
        try (OutputStream out = new FileOutputStream("/proc/self/fd/" + fd, true)) {
            for (long n = 1; engine.sink == Thread.currentThread(); n++) {
                for (int i = 0; i < BURST; i++) {
                    double sample = 0;
                    for (Source source : engine.sources.values()) {
                        double phase = phases.getOrDefault(source, 0.0);
                        sample += source.amplitude() * Math.sin(phase);
                        phases.put(source, phase + 2 * Math.PI * source.pitch / SAMPLE_RATE);
                    }
                    short value = (short) (Math.max(-1, Math.min(1, sample * engine.output)) * Short.MAX_VALUE);
                    for (int c = 0; c < CHANNELS; c++) {
                        chunk[(i * CHANNELS + c) * 2] = (byte) value;
                        chunk[(i * CHANNELS + c) * 2 + 1] = (byte) (value >> 8);
                    }
                }
                out.write(chunk);
                LockSupport.parkNanos(start + n * 10_000_000L - System.nanoTime());
            }
        } catch (IOException e) {
            Log.w("SyntheticCamera", "audio sink closed", e);
        }
    }

    static void reset() {
        for (Engine engine : engines.values()) engine.sink = null;
        engines.clear();
    }
}
