/*
 * Each call ignores its device pointer: init opens nothing through fd, and every getSources call
 * builds the same single 16-bit stereo source anew, with a fresh source handle.
 */
package stubs.usbcamera;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.seltavan.jni.AudioDevice;
import pl.seltavan.jni.UACAudioFormat;
import pl.seltavan.jni.UACAudioSource;

/**
 * Stand-in for the native side of pl.seltavan.jni.AudioDevice (library "nextcamera"): the UAC
 * microphone of the synthetic camera, one source with one format: PCM, 2 channels, 16 bit, 48 kHz.
 */
@Implements(AudioDevice.class)
public class ShadowAudioDevice {
    static final String NAME = "Synthetic Camera Microphone";

    @Implementation
    protected static long init(long uacContext, int fd) {
        return SyntheticCamera.newHandle();
    }

    @Implementation
    protected static String getName(long ptr) {
        return NAME;
    }

    @Implementation
    protected static UACAudioSource[] getSources(long ptr) {
        UACAudioFormat format = new UACAudioFormat();
        format.wFormatTag = 1; // PCM
        format.bNrChannels = ShadowNextAudioEngine.CHANNELS;
        format.bSubframeSize = 2;
        format.bBitResolution = 16;
        format.bSamFreqType = 1;
        format.tSamFreq = new int[]{ShadowNextAudioEngine.SAMPLE_RATE};
        UACAudioSource source = new UACAudioSource();
        source.nPtr = SyntheticCamera.newHandle();
        source.formats = new UACAudioFormat[]{format};
        return new UACAudioSource[]{source};
    }

    @Implementation
    protected static void dump(long ptr, String path) {
        try (FileWriter out = new FileWriter(path, true)) {
            out.write(NAME + ": PCM, 2 channels, 16 bit, 48000 Hz" + System.lineSeparator());
        } catch (IOException e) {
            Log.w("SyntheticCamera", "dump failed", e);
        }
    }
}
