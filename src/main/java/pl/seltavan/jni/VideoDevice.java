/*
 * Wraps a native UVC device handle opened from a USB file descriptor, and hands out control
 * objects and format descriptors read through it. Controls built by the nested specs share
 * per-selector listener lists kept in cameraControls and processingControls, and the native status
 * callback looks these lists up to fan value changes out. Started streams register in streams so
 * that close can release them before the device handle. A nativePtr of 0 marks a closed device.
 */
package pl.seltavan.jni;

import android.hardware.usb.UsbDevice;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.common.base.MoreObjects;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.util.SparseArray;

import timber.log.Timber;
import uvc.DeviceControl;

public class VideoDevice {
    @NonNull
    public final ArrayList<VideoStream> streams = new ArrayList<>();
    /**
     * Keyed by control selector only; each control created for a selector adds its info listener
     * to the same list, and the status callback delivers value events to all of them.
     */
    @NonNull
    public final SparseArray<List<ControlChangeListener>> cameraControls = new SparseArray<>();
    /**
     * Like cameraControls, but for processing unit controls, reached by status events whose
     * originator is 0.
     */
    @NonNull
    public final SparseArray<List<ControlChangeListener>> processingControls = new SparseArray<>();

    /**
     * Set to 0 by close, which makes isOpen false.
     */
    public long nativePtr;

    @Keep
    @NonNull
    public final UVCContext context;
    @NonNull
    public final UsbDevice usbDevice;
    @NonNull
    public final VSInputHeader inputHeader;
    @Nullable
    public final CameraTerminal cameraTerminal;
    public final int uvcVersion;
    public final int usbVersion;

    public static final class ControlSpec {
        public final int unitId;
        public final int selector;
        public final int size;
        public final String name;


        public ControlSpec(int unitId, int selector, int size, String name) {
            this.unitId = unitId;
            this.selector = selector;
            this.size = size;
            this.name = name;
        }

        /**
         * A negative GET_INFO result is only logged, and the control is still built with whatever
         * control_info[0] holds, 0 if nothing was written. The device handle is captured here, and
         * the returned control uses it only while device.isOpen() is true.
         */
        @NonNull
        public final DeviceControl create(@NonNull final VideoDevice device) throws UVCException {
            final long ptr = device.nativePtr;
            final byte[] control_info = new byte[1];
            // 134 (0x86) is the GET_INFO request
            int err = getCtrl(ptr, unitId, selector, 134, control_info);
            if (err < 0) Timber.w("Failed to GET_INFO from unit %d control %d, err: %d", unitId, selector, err);
            // The list is looked up under the selector alone, so a control with the same selector
            // on another unit shares it.
            List<ControlChangeListener> listeners = device.cameraControls.get(selector, null);
            if (listeners == null) {
                listeners = new ArrayList<>();
                device.cameraControls.put(selector, listeners);
            }
            return new pl.seltavan.jni.UvcControl(selector, name, control_info[0], listeners) {
                @Override
                public final byte[] getValue(int req) throws UVCException {
                    final byte[] ret = new byte[size];
                    // A closed device yields a zero-filled array of length size rather than an
                    // error.
                    if (!device.isOpen()) return ret;
                    int res = VideoDevice.getCtrl(ptr, unitId, selector, req, ret);
                    // Any count other than size fails, including a negative native error, which is
                    // passed to the exception; for size 2 and a result of -1 this throws with -1.
                    if (size != res) {
                        throw new UVCException("Wrong data size returned by control id: " + selector + ", expected " + size + ", but got " + res, res);
                    }
                    return ret;
                }

                @Override
                public final void setValue(@NonNull byte[] data) {
                    if (!device.isOpen()) return;
                    // The length check runs only on an open device; a closed device drops the
                    // write before reaching it.
                    if (data.length != size) {
                        throw new IllegalArgumentException("Wrong data size for control id: " + selector + ", expected " + size + ", but got " + data.length);
                    }
                    VideoDevice.setCtrl(ptr, unitId, selector, data, data.length);
                }
            };
        }
    }

    /**
     * Counterpart of ControlSpec for the processing unit: it takes no unit id, uses the getCtrlPU
     * and setCtrlPU natives and keeps listener lists in processingControls, with the same
     * closed-device and exact-size behaviour.
     */
    public static final class ProcessingControlSpec {
        public final int selector;
        public final int size;
        public final String name;

        public ProcessingControlSpec(int selector, int size, String name) {
            this.selector = selector;
            this.size = size;
            this.name = name;
        }

        @NonNull
        public final DeviceControl create(@NonNull final VideoDevice device) throws UVCException {
            final long ptr = device.nativePtr;
            final byte[] control_info = new byte[1];
            // 134 (0x86) is the GET_INFO request
            final int err = getCtrlPU(ptr, selector, 134, control_info);
            if (err < 0) Timber.w("Failed to GET_INFO from processing unit control %d, err: %d", selector, err);
            List<ControlChangeListener> listeners = device.processingControls.get(selector, null);
            if (listeners == null) {
                listeners = new ArrayList<>();
                device.processingControls.put(selector, listeners);
            }
            return new pl.seltavan.jni.UvcControl(selector, name, control_info[0], listeners) {
                @Override
                public final byte[] getValue(int req) throws UVCException {
                    final byte[] ret = new byte[size];
                    if (!device.isOpen()) return ret;
                    int res = VideoDevice.getCtrlPU(ptr, selector, req, ret);
                    if (size != res) {
                        throw new UVCException("Wrong data size returned by control id: " + selector + ", expected " + size + ", but got " + res, res);
                    }
                    return ret;
                }

                @Override
                public final void setValue(@NonNull byte[] data) {
                    if (!device.isOpen()) return;
                    if (data.length != size) {
                        throw new IllegalArgumentException("Wrong data size for control id: " + selector + ", expected " + size + ", but got " + data.length);
                    }
                    VideoDevice.setCtrlPU(ptr, selector, data, data.length);
                }
            };
        }
    }

    /**
     * Dispatches native status events to the listeners of the affected control.
     */
    @Keep
    @NonNull
    private final StatusListener nativeCallback = new VideoStatusListener() {
        @Override
        public void onStatus(int status_class, int event, int selector, int status_attribute, @NonNull byte[] data) {

            // Only STATUS_CONTROL is handled; other status classes match no case and are dropped.
            switch (status_class) {
                case VideoStatusListener.STATUS_CONTROL: {
                    List<ControlChangeListener> listeners = null;
                    // The selector argument is matched against the camera terminal id, and 0
                    // selects processing controls, while the event argument is the key into the
                    // map. Other originators, or selectors with no control created, find no list
                    // and are ignored.
                    if ((cameraTerminal != null) && selector == cameraTerminal.getBTerminalID()) {
                        listeners = cameraControls.get(event, null);
                    } else if (selector == 0) {
                        listeners = processingControls.get(event, null);
                    }

                    if (listeners != null) {
                        // One copy of the payload is shared by every listener in the list,
                        // separate from the array handed in by native code.
                        final byte[] tmp = Arrays.copyOf(data, data.length);
                        // Sent as CHANGE_CONTROL_VALUE, which UvcControl.infoListener ignores.
                        listeners.forEach(listener -> listener.onControlChanged(ControlChangeListener.ControlChangeType.CHANGE_CONTROL_VALUE, tmp));
                    }
                    break;
                }

            }
        }
    };

    @Keep
    public VideoDevice(@NonNull UVCContext context, long fd, int vid, @NonNull final UsbDevice usbDevice) {
        this.context = context;
        // The handle must exist first, because each native query below takes nativePtr.
        nativePtr = wrapDevice(fd, vid, nativeCallback);
        uvcVersion = getUVCVersion(nativePtr);
        usbVersion = getUSBVersion(nativePtr);

        inputHeader = getVSInputHeader(nativePtr);
        cameraTerminal = getCameraTerminal(nativePtr);
        this.usbDevice = usbDevice;

        DeviceControl powerModeControl;
        try {
            // A one-byte control on unit 0, selector 1, built only to log its current value; this
            // also leaves a listener list under key 1 in cameraControls.
            powerModeControl = new ControlSpec(0, 1, 1, "power_mode").create(this);
        } catch (UVCException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            powerModeControl = null;
        }
        if (powerModeControl != null) {
            // A failed read, including a size mismatch from getValue, is logged and does not stop
            // construction.
            try {
                // 129 (0x81) is the GET_CUR request
                Timber.i("Control %s power modes: %s", powerModeControl, ((UvcControl) powerModeControl).getValue(129)[0]);
            } catch (UVCException e) {
                Timber.w("Failed to query power modes: %s", powerModeControl);
            }
        }
    }

    public final void setButtonListener(@NonNull ButtonCallback listener) {
        setButtonCallback(nativePtr, listener);
    }

    /**
     * The device dump is written first, then each registered stream gets the same file; streams
     * with no native handle skip themselves.
     */
    public final void dumpToFile(@NonNull File file) {
        dump(file.getPath(), nativePtr);
        for (VideoStream stream : streams) {
            stream.dumpToFile(file);
        }
    }

    public final int getProductId() {
        return usbDevice.getProductId();
    }

    public final int getVendorId() {
        return usbDevice.getVendorId();
    }

    /**
     * Get available formats
     *
     * @return the format descriptors, empty when the device is closed
     */
    @Nullable
    public final FormatDesc[] getFormats() {
        if (!isOpen()) {
            return new FormatDesc[0];
        }
        return getFormatDescs(nativePtr);
    }

    public final DeviceControl getCameraControl(int id) {
        if (!isOpen() || cameraTerminal == null) return null;
        final int controls = cameraTerminal.getBmControls();
        DeviceControl ret = null;

        // Each table row is read as support bit, payload size and name, with id as the row index.
        // For a row bit of 0x08 and bmControls 0x0A the AND is 0x08, so the control is built; with
        // bit 0x04 it is 0 and null is returned. Each successful call makes a new control and adds
        // another listener to the shared list.
        if ((controls & (Integer) DeviceControl.CAMERA_TERMINAL_CONTROLS[id][0]) != 0) {
            try {
                ret = new ControlSpec(cameraTerminal.getBTerminalID(), id, (Integer) DeviceControl.CAMERA_TERMINAL_CONTROLS[id][1], (String) DeviceControl.CAMERA_TERMINAL_CONTROLS[id][2]).create(this);
            } catch (UVCException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
        return ret;
    }

    public final DeviceControl getProcessingControl(int id) {
        if (!isOpen()) return null;
        // Unlike camera controls, the support mask comes from native code on every call.
        final int controls = getProcessingControls(nativePtr);
        DeviceControl ret = null;

        if ((controls & (Integer) DeviceControl.PROCESSING_UNIT_CONTROLS[id][0]) != 0) {
            try {
                ret = new ProcessingControlSpec(id, (Integer) DeviceControl.PROCESSING_UNIT_CONTROLS[id][1], (String) DeviceControl.PROCESSING_UNIT_CONTROLS[id][2]).create(this);
            } catch (UVCException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return ret;
    }

    public final int getProcessingControlMask() {
        return getProcessingControls(nativePtr);
    }

    public final boolean isOpen() {
        return nativePtr != 0;
    }

    @NonNull
    @Override
    public final String toString() {
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("usb", Integer.toHexString(usbVersion));
        helper.add("uvc", Integer.toHexString(uvcVersion));
        return helper.toString();
    }

    /**
     * Status events arriving during teardown now find no list and are dropped.
     */
    public final void close() {
        if (!isOpen()) return;
        cameraControls.clear();
        processingControls.clear();

        // A copy is iterated because VideoStream.close removes itself from streams, which would
        // break iteration over the live list.
        ArrayList<VideoStream> tmp = new ArrayList<>(streams);
        streams.clear();
        for (var stream : tmp) {
            stream.close();
        }
        // Streams are released before the device handle, and nativePtr is zeroed last so controls
        // already handed out see isOpen false and stop using their captured handle.
        release(nativePtr);
        nativePtr = 0;
    }

    @Keep
    private static native long wrapDevice(final long fd, final int vid, final StatusListener listener);

    @Keep
    private static native int getUVCVersion(final long ptr);

    @Keep
    private static native int getUSBVersion(final long ptr);

    @Keep
    private static native void setButtonCallback(final long id_camera, final ButtonCallback callback);

    /**
     * Callers treat a negative result as an error and compare any other result with the expected
     * payload size.
     */
    @Keep
    private static native int getCtrl(final long ptr, final int unit, final int ctrl_type, final int type, @Size(8) final byte[] data);

    @Keep
    private static native int getCtrlPU(final long ptr, final int ctrl_type, final int type, @Size(8) final byte[] data);

    @Keep
    private static native int setCtrl(final long ptr, final int unit, final int control, @Size(8) @NonNull final byte[] data, final int size);

    @Keep
    private static native int setCtrlPU(final long ptr, final int control, @Size(8) @NonNull final byte[] data, final int size);

    @Keep
    private static native int getProcessingControls(final long ptr);

    @Keep
    @NonNull
    private static native FormatDesc[] getFormatDescs(final long ptr);

    @Keep
    @NonNull
    private static native VSInputHeader getVSInputHeader(final long ptr);

    @Keep
    @Nullable
    private static native CameraTerminal getCameraTerminal(final long ptr);

    @Keep
    private static native void release(final long ptr);

    @Keep
    private static native void dump(final String filepath, final long ptr);
}
