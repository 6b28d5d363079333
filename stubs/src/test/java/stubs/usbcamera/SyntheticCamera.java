package stubs.usbcamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import pl.seltavan.jni.ButtonCallback;

/**
 * Stand-in for a USB camera (a device, not rebuilt): one synthetic UVC camera with a UAC microphone.
 * This class is the test's handle on it: attach/detach it through Robolectric's ShadowUsbManager and
 * press its snapshot button. The shadows beside it stand in for the native library "nextcamera".
 */
public final class SyntheticCamera {
    public static final int VENDOR_ID = 0x1209;
    public static final int PRODUCT_ID = 0x0001;
    static final String NAME = "/dev/bus/usb/001/002";

    /** UVC format subtypes: YUY2 (uncompressed, 4) is format index 1, MJPEG (6) index 2. */
    static final int[] FORMAT_TYPES = {4, 6};
    /** Frames of every format, [width, height]: frame index 1 and 2. */
    static final int[][] FRAME_SIZES = {{640, 480}, {1280, 720}};
    /** Discrete frame intervals in 100 ns: 30 and 15 fps. */
    static final int[] INTERVALS = {333333, 666666};

    private static final AtomicLong nextHandle = new AtomicLong(0x1000);
    /** Snapshot-button callbacks of the open video devices, by device handle. */
    static final Map<Long, ButtonCallback> buttons = new ConcurrentHashMap<>();

    private SyntheticCamera() {
    }

    /** Before each test: stops the streams and sinks of the last one and forgets its devices. */
    public static final class Reset implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            ShadowVideoStream.reset();
            ShadowNextAudioEngine.reset();
            ShadowVideoDevice.reset();
        }
    }

    /**
     * Plugs the camera in: adds it to the UsbManager with permission granted and sends
     * ACTION_USB_DEVICE_ATTACHED, as the system does.
     */
    public static UsbDevice attach(Context context) {
        UsbConfiguration configuration = new UsbConfiguration(1, "Synthetic Camera", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[]{
                usbInterface(0, "Video Control", UsbConstants.USB_CLASS_VIDEO, 1, 0x81, UsbConstants.USB_ENDPOINT_XFER_INT),
                usbInterface(1, "Video Streaming", UsbConstants.USB_CLASS_VIDEO, 2, 0x82, UsbConstants.USB_ENDPOINT_XFER_BULK),
                usbInterface(2, "Audio Control", UsbConstants.USB_CLASS_AUDIO, 1, 0, 0),
                usbInterface(3, "Audio Streaming", UsbConstants.USB_CLASS_AUDIO, 2, 0x83, UsbConstants.USB_ENDPOINT_XFER_ISOC)});
        UsbDevice device = new UsbDevice.Builder(NAME, VENDOR_ID, PRODUCT_ID, 0xEF, 2, 1,
                // No manufacturer or product string descriptors: the app names it from its usb.db asset.
                null, null, "1.00", new UsbConfiguration[]{configuration},
                "SYN0001", false, true, false, false, true)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SYN0001";
                    }
                });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** An interface with one IN endpoint at the given address, or none for address 0. */
    private static UsbInterface usbInterface(int id, String name, int usbClass, int subclass, int address, int type) {
        UsbInterface usbInterface = new UsbInterface(id, 0, name, usbClass, subclass, 0);
        usbInterface.setEndpoints(address == 0 ? new UsbEndpoint[0]
                : new UsbEndpoint[]{new UsbEndpoint(address, type, 512, type == UsbConstants.USB_ENDPOINT_XFER_INT ? 8 : 1)});
        return usbInterface;
    }

    /** Unplugs the camera: removes it from the UsbManager and sends ACTION_USB_DEVICE_DETACHED. */
    public static void detach(Context context, UsbDevice device) {
        shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Presses and releases the snapshot button (button 0) of every open camera with a callback. */
    public static void pressButton() {
        for (ButtonCallback callback : buttons.values()) {
            callback.onButtonEvent(0, 1);
            callback.onButtonEvent(0, 0);
        }
    }

    static long newHandle() {
        return nextHandle.incrementAndGet();
    }

    /** Sets a field as the native side does (JNI Set*Field ignores access and final). */
    static <T> T set(T object, String name, Object value) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
                return object;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + object.getClass());
    }
}
