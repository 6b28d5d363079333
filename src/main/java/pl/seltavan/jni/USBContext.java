/*
 * Loads the nextcamera native library when the class is first initialized. Each instance then
 * creates a native USB context using any exclusive CPU cores. UVC and UAC contexts are built on
 * the USB pointer that this context exposes. close releases the native handle.
 */
package pl.seltavan.jni;

import android.os.Build;
import android.os.Process;

import timber.log.Timber;

public class USBContext {

    static {
        // Runs once at class initialization, so these native methods are bound before the
        // constructor calls init.
        System.loadLibrary("nextcamera");
    }

    public final long handle;
    public final UVCContext uvcContext;
    public final UACContext uacContext;

    private static native long getUsbContext(long handle);
    private static native long init(int[] exclusiveCores);
    private static native void release(long handle);

    public USBContext() {
        int[] exclusiveCores;
        // Process.getExclusiveCores exists from API 24; older devices, and any that throw, pass an
        // empty array.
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
        this.handle = init(exclusiveCores);
        // Needs the handle from init; both sub-contexts are created from the pointer it returns.
        long ctx = getUsbContext(handle);
        uvcContext = new UVCContext(ctx);
        uacContext = new UACContext(ctx);
    }

    public final void close() {
        release(handle);
    }
}
