/*
 * Runs one of two UsbDeviceActivity actions once the service is bound. Code 0 removes the activity
 * as a device listener. Any other code looks up the activity's USB device and asks the service for
 * permission, doing nothing when no device is found.
 */
package app.binding;

import android.hardware.usb.UsbDevice;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

public final class DeviceApiAction implements ServiceBinderFragment.ServiceCallback {
    public final int action;
    public final UsbDeviceActivity activity;

    public DeviceApiAction(UsbDeviceActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void deliver(Object obj) {
        switch (this.action) {
            case 0: {
                UsbDeviceActivity activity = this.activity;
                UsbServiceApi api = (UsbServiceApi) obj;
                api.removeDeviceListener(activity);
                return;
            }
            default: {
                UsbDeviceActivity activity = this.activity;
                UsbServiceApi api = (UsbServiceApi) obj;
                UsbDevice usbDevice = activity.findUsbDevice(api);
                if (usbDevice != null) {
                    // Permission is requested on the service API directly, not through the
                    // activity's own requestPermission.
                    api.requestPermission(usbDevice);
                }
                return;
            }
        }
    }
}
