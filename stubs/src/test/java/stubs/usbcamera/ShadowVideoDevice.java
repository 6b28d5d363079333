/*
 * Control tables live in a static map keyed by the handle wrapDevice returns, so after release or
 * reset every control request on that handle returns UVC_ERROR_IO and the bmControls masks are
 * zero.
 */
package stubs.usbcamera;

import static stubs.usbcamera.SyntheticCamera.set;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.seltavan.jni.ButtonCallback;
import pl.seltavan.jni.CameraTerminal;
import pl.seltavan.jni.ColorFormat;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.FrameDesc;
import pl.seltavan.jni.StatusListener;
import pl.seltavan.jni.UVCException;
import pl.seltavan.jni.VSInputHeader;
import pl.seltavan.jni.VideoDevice;
import uvc.DeviceControl;

/**
 * Stand-in for the native side of pl.seltavan.jni.VideoDevice (library "nextcamera"): the UVC
 * descriptors and controls of the synthetic camera. Each open device keeps its own control values.
 */
@Implements(VideoDevice.class)
public class ShadowVideoDevice {
    static final int TERMINAL_ID = 1;
    static final int PROCESSING_UNIT_ID = 2;
    private static final int GET_CUR = 0x81, GET_MIN = 0x82, GET_MAX = 0x83, GET_RES = 0x84,
            GET_LEN = 0x85, GET_INFO = 0x86, GET_DEF = 0x87;
    /** libuvc's error for a stalled control request (a value the device refuses). */
    private static final int UVC_ERROR_PIPE = -9;

    /** One UVC control: byte size, minimum, maximum, step, default and current value. */
    static final class Control {
        final int size, min, max, res, def;
        int cur;

        Control(int size, int min, int max, int res, int def) {
            this.size = size;
            this.min = min;
            this.max = max;
            this.res = res;
            this.def = def;
            this.cur = def;
        }
    }

    /** Controls of each open device, keyed by unit id << 8 | selector. */
    static final Map<Long, Map<Integer, Control>> devices = new ConcurrentHashMap<>();

    private static Map<Integer, Control> newControls() {
        Map<Integer, Control> controls = new TreeMap<>();
        controls.put(1, new Control(1, 0, 1, 1, 0)); // interface (unit 0): power mode, full power
        controls.put(TERMINAL_ID << 8 | 2, new Control(1, 1, 8, 9, 8)); // AE mode: manual or aperture priority
        controls.put(TERMINAL_ID << 8 | 4, new Control(4, 3, 2047, 1, 156)); // exposure time, 100 us
        controls.put(TERMINAL_ID << 8 | 6, new Control(2, 0, 250, 5, 0)); // focus (absolute)
        controls.put(TERMINAL_ID << 8 | 8, new Control(1, 0, 1, 1, 1)); // focus auto
        controls.put(TERMINAL_ID << 8 | 11, new Control(2, 100, 500, 1, 100)); // zoom (absolute)
        controls.put(PROCESSING_UNIT_ID << 8 | 2, new Control(2, -64, 64, 1, 0)); // brightness
        controls.put(PROCESSING_UNIT_ID << 8 | 3, new Control(2, 0, 95, 1, 32)); // contrast
        controls.put(PROCESSING_UNIT_ID << 8 | 4, new Control(2, 0, 100, 1, 0)); // gain
        controls.put(PROCESSING_UNIT_ID << 8 | 6, new Control(2, -180, 180, 1, 0)); // hue
        controls.put(PROCESSING_UNIT_ID << 8 | 7, new Control(2, 0, 100, 1, 64)); // saturation
        controls.put(PROCESSING_UNIT_ID << 8 | 8, new Control(2, 0, 7, 1, 3)); // sharpness
        controls.put(PROCESSING_UNIT_ID << 8 | 10, new Control(2, 2800, 6500, 10, 4600)); // white balance temperature
        controls.put(PROCESSING_UNIT_ID << 8 | 11, new Control(1, 0, 1, 1, 1)); // white balance auto
        return controls;
    }

    /** The control of an open device, or null (also for a released device). */
    private static Control control(long ptr, int unit, int selector) {
        return devices.getOrDefault(ptr, Map.of()).get(unit << 8 | selector);
    }

    /** bmControls of a unit: the bits of its controls in the UVC table. */
    private static int controlMask(long ptr, int unit, Object[][] table) {
        int mask = 0;
        for (int key : devices.getOrDefault(ptr, Map.of()).keySet()) {
            if (key >> 8 == unit) mask |= (Integer) table[key & 0xff][0];
        }
        return mask;
    }

    @Implementation
    protected static long wrapDevice(long uvcContext, int fd, StatusListener listener) {
        long handle = SyntheticCamera.newHandle();
        devices.put(handle, newControls());
        return handle;
    }

    @Implementation
    protected static int getUVCVersion(long ptr) {
        // The same for every device, in BCD as bcdUVC holds it: 0x0110 is UVC 1.1.
        return 0x0110;
    }

    @Implementation
    protected static int getUSBVersion(long ptr) {
        return 0x0200;
    }

    /** The camera has a snapshot button: trigger supported, used as a general button. */
    @Implementation
    protected static VSInputHeader getVSInputHeader(long ptr) {
        return set(set(new VSInputHeader(), "bTriggerSupport", 1), "bTriggerUsage", 1);
    }

    @Implementation
    protected static CameraTerminal getCameraTerminal(long ptr) {
        CameraTerminal terminal = set(new CameraTerminal(), "bTerminalID", (byte) TERMINAL_ID);
        return set(terminal, "bmControls", controlMask(ptr, TERMINAL_ID, DeviceControl.CAMERA_TERMINAL_CONTROLS));
    }

    @Implementation
    protected static int getProcessingControls(long ptr) {
        return controlMask(ptr, PROCESSING_UNIT_ID, DeviceControl.PROCESSING_UNIT_CONTROLS);
    }

    @Implementation
    protected static void setButtonCallback(long ptr, ButtonCallback callback) {
        SyntheticCamera.buttons.put(ptr, callback);
    }

    /** Answers a GET request in little-endian bytes, as a UVC device does; returns the byte count. */
    @Implementation
    protected static int getCtrl(long ptr, int unit, int selector, int request, byte[] data) {
        Control control = control(ptr, unit, selector);
        if (control == null) return UVCException.UVC_ERROR_IO;
        int length = control.size;
        int value;
        switch (request) {
            case GET_CUR: value = control.cur; break;
            case GET_MIN: value = control.min; break;
            case GET_MAX: value = control.max; break;
            case GET_RES: value = control.res; break;
            case GET_DEF: value = control.def; break;
            case GET_LEN: value = control.size; length = 2; break;
            // Every control reports 0x03, and the UVC info bits for auto-update, asynchronous and
            // disabled-by-automatic-mode are never set, so exposure time stays settable whatever
            // the AE mode.
            case GET_INFO: value = 0x03; length = 1; break; // supports GET and SET
            default: return UVCException.UVC_ERROR_IO;
        }
        length = Math.min(length, data.length);
        for (int i = 0; i < length; i++) data[i] = (byte) (value >> (8 * i));
        return length;
    }

    @Implementation
    protected static int getCtrlPU(long ptr, int selector, int request, byte[] data) {
        return getCtrl(ptr, PROCESSING_UNIT_ID, selector, request, data);
    }

    /** SET_CUR: stores a value within the control's range; the device refuses any other. */
    @Implementation
    protected static int setCtrl(long ptr, int unit, int selector, byte[] data, int size) {
        Control control = control(ptr, unit, selector);
        if (control == null || size != control.size) return UVCException.UVC_ERROR_IO;
        int value = 0;
        for (int i = size - 1; i >= 0; i--) value = value << 8 | (data[i] & 0xff);
        // Sign extension for signed controls: brightness -1 arrives as FF FF, is read as 65535,
        // and shifting left then right by 16 gives -1.
        if (control.min < 0 && size < 4) value = value << (32 - 8 * size) >> (32 - 8 * size);
        // Only the range is checked, not the step: white balance accepts 2805 although its
        // resolution is 10.
        if (value < control.min || value > control.max) return UVC_ERROR_PIPE;
        control.cur = value;
        return size;
    }

    @Implementation
    protected static int setCtrlPU(long ptr, int selector, byte[] data, int size) {
        return setCtrl(ptr, PROCESSING_UNIT_ID, selector, data, size);
    }

    /** YUY2 and MJPEG, each at every frame size, with discrete intervals. */
    @Implementation
    protected static FormatDesc[] getFormatDescs(long ptr) {
        FormatDesc[] formats = new FormatDesc[SyntheticCamera.FORMAT_TYPES.length];
        for (int i = 0; i < formats.length; i++) {
            int type = SyntheticCamera.FORMAT_TYPES[i];
            boolean mjpeg = type == FormatDesc.UVC_VS_FORMAT_MJPEG;
            ColorFormat color = mjpeg ? ColorFormat.MJPEG.INSTANCE : ColorFormat.YUY2.INSTANCE;
            FormatDesc format = new FormatDesc();
            set(format, "vsType", type);
            set(format, "formatIndex", (byte) (i + 1));
            set(format, "bitsPerPixel", mjpeg ? 0 : 16);
            set(format, "defaultFrameIndex", 1);
            set(format, "matrixCoefficients", 4); // BT.601
            set(format, "transferCharacteristics", 1);
            set(format, "colorPrimaries", 1);
            set(format, "guidFormat", ByteBuffer.allocate(16).putLong(color.getGuid().getMostSignificantBits())
                    .putLong(color.getGuid().getLeastSignificantBits()).array());
            FrameDesc[] frames = new FrameDesc[SyntheticCamera.FRAME_SIZES.length];
            for (int j = 0; j < frames.length; j++) {
                int width = SyntheticCamera.FRAME_SIZES[j][0], height = SyntheticCamera.FRAME_SIZES[j][1];
                int[] intervals = SyntheticCamera.INTERVALS;
                frames[j] = set(new FrameDesc(format), "frameIndex", (byte) (j + 1));
                set(frames[j], "vsType", type + 1);
                set(frames[j], "width", width);
                set(frames[j], "height", height);
                set(frames[j], "bytesPerLine", mjpeg ? 0 : width * 2);
                set(frames[j], "maxVideoFrameBufferSize", width * height * 2);
                set(frames[j], "minBitRate", width * height * 16 * (10_000_000 / intervals[intervals.length - 1]));
                set(frames[j], "maxBitRate", width * height * 16 * (10_000_000 / intervals[0]));
                set(frames[j], "defaultFrameInterval", intervals[0]);
                set(frames[j], "minFrameInterval", intervals[0]);
                set(frames[j], "maxFrameInterval", intervals[intervals.length - 1]);
                set(frames[j], "frameIntervalType", intervals.length);
                set(frames[j], "intervals", intervals.clone());
            }
            format.setFrameDescs(frames);
            formats[i] = format;
        }
        return formats;
    }

    @Implementation
    protected static void release(long ptr) {
        devices.remove(ptr);
        SyntheticCamera.buttons.remove(ptr);
    }

    static void reset() {
        devices.clear();
        SyntheticCamera.buttons.clear();
    }

    @Implementation
    protected static void dump(String path, long ptr) {
        try (FileWriter out = new FileWriter(path, true)) {
            out.write(String.format("device %04x:%04x Synthetic Camera, uvc 0x110, usb 0x200%n",
                    SyntheticCamera.VENDOR_ID, SyntheticCamera.PRODUCT_ID));
            for (FormatDesc format : getFormatDescs(ptr)) {
                out.write(format + " " + Arrays.toString(format.getFrameDescs()) + System.lineSeparator());
            }
        } catch (IOException e) {
            Log.w("SyntheticCamera", "dump failed", e);
        }
    }
}
