/*
 * Exposes an audio loopback engine's controls as static native methods whose bodies live in a
 * native library, which must be loaded before any call or the JVM throws UnsatisfiedLinkError.
 */
package pl.seltavan.jni;

public final class AudioLoopbackEngine {

    public static native void nativeSetDefaultStreamValues(int sampleRate, int framesPerBurst);
    public static native boolean setAPI(int audioApi);
    public static native boolean isAAudioSupported();
    public static native boolean setEffectOn(boolean isEffectOn);
    public static native boolean create();
    public static native void setPlaybackDeviceId(int deviceId);
    public static native void setRecordingDeviceId(int deviceId);
    public static native float getVolume();
    public static native void setVolume(float volume);
    public static native void delete();

}
