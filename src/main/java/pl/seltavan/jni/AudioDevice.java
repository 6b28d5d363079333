/*
 * Holds a native audio device opened from a USB file descriptor. The constructor creates the
 * native object and then reads its name and sources, so both fields are fixed from then on.
 * destroy frees every source, then the device, and zeroes nPtr, after which dumpToFile returns
 * false.
 */
package pl.seltavan.jni;

import android.hardware.usb.UsbDevice;

import java.io.File;

public class AudioDevice extends NativeObject {

    public final String name;
    public final UACAudioSource[] sources;
    public final UsbDevice usbDevice;

    private static native void dump(long nPtr, String pathname);
    private static native String getName(long nPtr);
    private static native UACAudioSource[] getSources(long nPtr);

    public final boolean dumpToFile(File file) {
        if(nPtr != 0) {
            dump(nPtr, file.getPath());
            return true;
        }
        return false;
    }

    public final int getDeviceId() {
        // Vendor id goes in the upper 16 bits and product id in the lower 16. For example, vendor
        // 0x1234 and product 0x5678 give 0x12345678. NextAudioEngine uses this as its stream-count
        // key.
        return  usbDevice.getProductId() | usbDevice.getVendorId() << 16;
    }

    @Override
    public final void destroy() {
        for(UACAudioSource source : sources) {
            source.destroy();
        }
        release(nPtr);
        nPtr = 0;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("AudioDevice{");
        sb.append("name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }

    private static native long init(long nUsbContext, int fd);
    private static native void release(long nPtr);


    public AudioDevice(long nUsbContext, int fd, UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
        // nPtr has to be assigned first, because getName and getSources read from it.
        this.nPtr = init(nUsbContext, fd);
        this.name = getName(nPtr);
        this.sources = getSources(nPtr);
    }
}
