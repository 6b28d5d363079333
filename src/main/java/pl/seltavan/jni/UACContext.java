/*
 * Creates a native context from a USB context pointer and keeps the returned handle.
 */
package pl.seltavan.jni;

public class UACContext {

    public final long handle;

    private static native long init(long usbCtx);
    private static native void release(long handle);

    public UACContext(long usbCtx) {
        handle = init(usbCtx);
    }
}
