/*
 * Captures an activity and one specific USB device at construction, then on delivery hands both,
 * with the bound service API, to the activity's requestPermission; no lookup is made, so the
 * stored device is used as is.
 */
package app.binding;

import android.hardware.usb.UsbDevice;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

public final class ServiceDeviceAction implements ServiceBinderFragment.ServiceCallback {
    public final UsbDeviceActivity activity;
    public final UsbDevice device;

    public ServiceDeviceAction(UsbDeviceActivity activity, UsbDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void deliver(Object obj) {
        UsbDeviceActivity activity = this.activity;
        UsbDevice device = this.device;
        UsbServiceApi serviceApi = (UsbServiceApi) obj;
        activity.requestPermission(serviceApi, device);
    }
}
