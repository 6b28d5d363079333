/*
 * Wraps a native UVC context created from a USB context pointer; each method passes the handle to
 * native code. resetDevice hands over the connection's raw file descriptor, which remains owned by
 * that connection.
 */
package pl.seltavan.jni;

import android.hardware.usb.UsbDeviceConnection;

public class UVCContext {

    public final long handle;

    private static native long init(long usbCtx);
    private static native void release(long handle);
    private static native void resetDev(long handle, int fd);
    private static native void setDynamicPayloadHandler(long handle, boolean enable);

    public UVCContext(long usbCtx) {
        handle = init(usbCtx);
    }

    public final void close() {
        release(handle);
    }

    public final void resetDevice(UsbDeviceConnection connection) {
        resetDev(handle, connection.getFileDescriptor());
    }

    public final void setDynamicPayload(boolean enable) {
        setDynamicPayloadHandler(handle, enable);
    }
}
