/*
 * Java front end of a native audio engine. The constructor passes the device's default output
 * sample rate and frames per buffer to native code, then creates the engine with any exclusive CPU
 * cores. Input streams are reference-counted per device id in streamCounts: only the first start
 * opens a native stream, and only the matching last stop closes it. Volume, sink, loopback and
 * performance calls go straight to native code with nPtr. Start and stop are synchronized on the
 * engine.
 */
package pl.seltavan.jni;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class NextAudioEngine extends NativeObject {

    private static native long init(int[] cores);
    private static native void release(long nPtr);
    private static native AudioStreamInfo startSourceStream(long nPtr, int deviceId, float gain) throws AudioException;
    private static native AudioStreamInfo startSourceStream(long nPtr, long deviceId, UACAudioSource source, float gain) throws AudioException;
    private static native void stopSourceStream(long nPtr, int deviceId);
    private static native void setInputVolume(long nPtr, int id, float volume);
    private static native void setOutputVolume(long nPtr, float volume);
    private static native void addSink(long nPtr, int id);
    private static native void removeSink(long nPtr, int id);
    private static native void setLoopbackEnabled(long nPtr, boolean enabled);
    private static native void setPerformanceMode(long nPtr, int mode);
    private static native void getPeakVolume(long nPtr, float[] target);
    private static native String dumpInputStream(long nPtr, int id);
    private static native AudioStreamInfo getSourceStreamInfo(long nPtr, int streamId);
    private static native void getStreamPeakVolume(long nPtr, float[] target, int streamId);
    public static native boolean isAAudioRecommended();
    private static native void setDefaultStreamValues(int sampleRate, int framesPerBurst);

    /**
     * Maps a device id to the number of callers currently holding its stream. Every access is
     * under this object's monitor, since SparseArray is not thread-safe.
     */
    public final SparseArray<AtomicInteger> streamCounts = new SparseArray<>();

    public final void applyPerformanceMode(int mode) {
        setPerformanceMode(nPtr, mode);
    }

    /**
     * The count is raised before the native call. If the first start throws, the whole entry is
     * removed, so the next attempt is treated as the first again. For example, with two callers,
     * the first opens the stream (0→1) and the second only gets getSourceStreamInfo (1→2).
     */
    public synchronized final AudioStreamInfo startStream(int deviceId, float gain) throws AudioException {
        AtomicInteger streamCount = streamCounts.get(deviceId);
        if (streamCount == null) {
            streamCount = new AtomicInteger();
            streamCounts.put(deviceId, streamCount);
        }
        if(streamCount.getAndIncrement() == 0) {
            try {
                Timber.i("[%s] startSourceStream(): %d", Thread.currentThread().getName(), deviceId);
                AudioStreamInfo result = startSourceStream(nPtr, deviceId, gain);
                // Logged only after the native start succeeds.
                Timber.d("Start Audio %s", dumpInputStream(nPtr, deviceId));
                return result;
            } catch(AudioException e) {
                streamCounts.remove(deviceId);
                throw e;
            }
        } else {
            return getSourceStreamInfo(nPtr, deviceId);
        }
    }

    /**
     * Counts starts the same way as startStream, keyed by the device's packed vendor/product id.
     * The native start, however, receives the device's native pointer and the chosen source.
     * stopStream releases the stream when given that same packed id.
     */
    public synchronized final AudioStreamInfo startUacStream(AudioDevice device, UACAudioSource source, float gain) throws AudioException {
        AtomicInteger streamCount = streamCounts.get(device.getDeviceId());
        if (streamCount == null) {
            streamCount = new AtomicInteger();
            streamCounts.put(device.getDeviceId(), streamCount);
        }
        if(streamCount.getAndIncrement() == 0) {
            try {
                Timber.i("[%s] startUACSourceStream()", Thread.currentThread().getName());
                AudioStreamInfo result = startSourceStream(nPtr, device.nPtr, source, gain);
                Timber.d("Start Audio %s", dumpInputStream(nPtr, device.getDeviceId()));
                return result;
            } catch(AudioException e) {
                streamCounts.remove(device.getDeviceId());
                throw e;
            }
        } else {
            return getSourceStreamInfo(nPtr, device.getDeviceId());
        }
    }

    public final void adjustInputVolume(int deviceId, float volume) {
        setInputVolume(this.nPtr, deviceId, volume);
    }

    /**
     * Returns a two-element array that stays zero-filled unless deviceId has an entry in
     * streamCounts. Only the membership check holds the lock; the native read runs outside it.
     */
    public final float[] getStreamPeakVolumes(int deviceId) {
        float[] result = new float[2];
        boolean counted;
        synchronized (this) {
            counted = streamCounts.indexOfKey(deviceId) >= 0;
        }
        if(counted) {
            NextAudioEngine.getStreamPeakVolume(nPtr, result, deviceId);
        }
        return result;
    }

    public final float[] getPeakVolumes() {
        // Two-element array that the native call fills in.
        float[] result = new float[2];
        getPeakVolume(this.nPtr, result);
        return result;
    }

    public final void setMasterOutputVolume(float volume) {
        setOutputVolume(this.nPtr, volume);
    }

    public final void enableLoopback(boolean enabled) {
        setLoopbackEnabled(nPtr, enabled);
    }

    public final void addStreamSink(final int audioDevice) {
        Timber.i("[%s] addSink(): %d", Thread.currentThread().getName(), audioDevice);
        addSink(nPtr, audioDevice);
    }

    /**
     * Always passes id 0 to removeSink, whichever ids were added earlier.
     */
    public final void clearSink() {
        int audioDevice = 0;
        Timber.i("[%s] removeSink(): %d", Thread.currentThread().getName(), audioDevice);
        removeSink(nPtr, audioDevice);
    }

    /**
     * Ids that were never started, or are already fully stopped, are ignored. The entry is removed
     * and the native stream stopped only when the count reaches 0. For example, two starts
     * followed by one stop leave the stream running with a count of 1.
     */
    public synchronized final void stopStream(int deviceId) {
        AtomicInteger streamCount = streamCounts.get(deviceId);
        if (streamCount == null) {
            return;
        }

        if(streamCount.decrementAndGet() == 0) {
            Timber.i("[%s] stopSourceStream(): %d", Thread.currentThread().getName(), deviceId);
            streamCounts.remove(deviceId);
            stopSourceStream(nPtr, deviceId);
        }
    }

    @Override
    public final void destroy() {
        release(nPtr);
        nPtr = 0;
    }

    public NextAudioEngine(Context context) {
        AudioManager systemService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Declared outside the try so the warning can log the raw strings that failed to parse.
        String sampleRate = null;
        String density = null;
        try {
            // A missing property comes back null, and parseInt rejects it with
            // NumberFormatException. That leads to the catch, so setDefaultStreamValues is
            // skipped.
            sampleRate = systemService.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            int sampleRateInt = Integer.parseInt(sampleRate);
            density = systemService.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            int densityInt = Integer.parseInt(density);

            setDefaultStreamValues(sampleRateInt, densityInt);

            String value = String.format(Locale.US, "%d (fpb=%d)", sampleRateInt, densityInt);
            FirebaseCrashlytics.getInstance().setCustomKey("audio_default_output", value);
            Timber.i("sample rate: %d framesPerBurstSize: %d", sampleRateInt, densityInt);
        } catch(NumberFormatException e) {
            Timber.w("Failed to obtain real sample rate and fpp (%s,%s).", sampleRate, density);
        }

        int[] exclusiveCores;
        // Process.getExclusiveCores exists from API 24. Older devices, and any that throw, get an
        // empty array instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                exclusiveCores = Process.getExclusiveCores();
            } catch (RuntimeException e) {
                exclusiveCores = new int[0];
                Timber.w("getExclusiveCores() not supported on this device");
            }
        } else {
            exclusiveCores = new int[0];
        }

        // The native engine is created last, after the default stream values are set.
        this.nPtr = init(exclusiveCores);
    }

}
