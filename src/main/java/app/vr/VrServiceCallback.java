/*
 * Performs one of five actions on a bound ServiceApi for a VRMain owner, selected by the
 * constructor's mode. Mode 0 registers the owner as a listener. Mode 1 unregisters it and marks
 * the renderer detached. Mode 2 reports a video device that is already present. Mode 3 hands the
 * owner's surface to the renderer. Any other mode reports the device, or else connects a USB
 * device.
 */
package app.vr;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import pl.seltavan.vr.VRMain;

/**
 * Service API callbacks run on behalf of {@link VRMain}; {@code mode} selects which one runs.
 */
public final class VrServiceCallback implements ServiceBindingFragment.ServiceCallback {
    public final VRMain owner;
    public final int mode;

    public VrServiceCallback(VRMain owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void handle(Object obj) {
        switch (mode) {
            case 0 -> {
                var th = this.owner;
                // Every branch casts obj to ServiceApi, so the object passed in must be one.
                var serviceApi = (ServiceApi) obj;
                serviceApi.addListener(th);
            }
            case 1 -> {
                var th = this.owner;
                var serviceApi = (ServiceApi) obj;
                serviceApi.removeListener(th);
                serviceApi.getRenderer().detached = true;
            }
            case 2 -> {
                var th = this.owner;
                var serviceApi = (ServiceApi) obj;
                var device = serviceApi.getVideoDevice();
                // An empty Optional does nothing here, unlike in the default branch.
                if (device.isPresent()) th.onVideoDeviceReady(serviceApi, device.get());
            }
            case 3 -> {
                var th = this.owner;
                var serviceApi = (ServiceApi) obj;
                var st = th.surface;
                // While the owner has no surface yet, the renderer is left as it is.
                if (st != null) serviceApi.getRenderer().setSurface(st);
            }
            default -> {
                var th = this.owner;
                var serviceApi = (ServiceApi) obj;
                var device = serviceApi.getVideoDevice();
                if (device.isPresent()) th.onVideoDeviceReady(serviceApi, device.get());
                else {
                    // Connect to the first USB device that already has permission
                    var usbManager = th.activity.getSystemService(UsbManager.class);
                    // Devices are checked in the order getUsbDevices returns them, and only the
                    // first one with permission is connected. If none has permission, nothing
                    // happens and no permission is requested.
                    for (UsbDevice d : serviceApi.getUsbDevices())
                        if (usbManager.hasPermission(d)) {
                            serviceApi.connect(d);
                            return;
                        }
                }
            }
        }
    }
}
