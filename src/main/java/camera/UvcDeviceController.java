/*
 * Opens a USB video device by checking permission, opening a USB connection and handing its file
 * descriptor to a native VideoDevice built on a shared UVC context. open() records the device, the
 * connection and the video device in mutable fields. close() releases them in reverse order and
 * clears them, so isOpen() reports whether a video device is currently held. Failures are rethrown
 * unchanged through sneakyThrow, so checked exceptions reach callers without a throws clause.
 */
package camera;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.seltavan.jni.UVCContext;
import pl.seltavan.jni.UVCException;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.usb.UsbConnectionException;

public final class UvcDeviceController {
    /**
     * The fields are declared as Object. open() and close() cast them back to UVCContext,
     * UsbManager, VideoDevice and UsbDeviceConnection, so they depend on the Context constructor
     * having set context and usbManager.
     */
    public final Object context;
    public final Object usbManager;

    public Object videoDevice;
    public Object connection;
    public Object usbDevice;

    public UvcDeviceController(Context context) {
        this.context = new UVCContext();
        this.usbManager = context.getSystemService(UsbManager.class);
    }

    public VideoDevice open(UsbDevice usbDevice) {
        try {
            this.usbDevice = usbDevice;

            if (!((UsbManager) usbManager).hasPermission(usbDevice)) {
                throw new UsbConnectionException("No permission to access USB device.");
            }

            // The connection is stored before its null check, so after a failed open this field is
            // null and close() has nothing to close.
            UsbDeviceConnection connection = ((UsbManager) usbManager).openDevice(usbDevice);
            this.connection = connection;
            if (connection == null) {
                throw new UsbConnectionException("Failed to connect to USB device.");
            }

            try {
                if (false) {
                    throw (UVCException) null;
                }
                UVCContext uvcContext = (UVCContext) context;
                VideoDevice device = new VideoDevice(
                        uvcContext.handle,
                        connection.getFileDescriptor(),
                        usbDevice
                );
                videoDevice = device;

                return device;
            } catch (UVCException e) {
                // The native device was not created, so the connection opened just above is closed
                // and cleared here, while usbDevice stays set.
                connection.close();
                this.connection = null;
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void close() {
        VideoDevice device = (VideoDevice) videoDevice;
        // The video device is released before the connection closes, because it was built from
        // that connection's file descriptor. The null checks make repeated close() calls harmless.
        if (device != null) {
            device.release();
        }
        videoDevice = null;
        usbDevice = null;

        UsbDeviceConnection connection = (UsbDeviceConnection) this.connection;
        if (connection != null) {
            connection.close();
        }
        this.connection = null;
    }

    public boolean isOpen() {
        return videoDevice != null;
    }

    public UvcDeviceController(RelativeLayout rootLayout, TextView titleView, View contentView, TextView messageView, SurfaceView surfaceView) {
        this.context = rootLayout;
        this.usbManager = titleView;
        this.videoDevice = contentView;
        this.connection = messageView;
        this.usbDevice = surfaceView;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
