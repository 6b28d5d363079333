/*
 * Service-ready callback whose kind picks the action once the USB service API arrives. Kind 0
 * treats the target as VRMain and points the video stream reader at its surface. Any other kind
 * treats the target as a UsbDevice and requests permission for it. The target's type must match
 * the kind or the cast fails.
 */
package app.feedback;

import android.hardware.usb.UsbDevice;
import android.view.Surface;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import ga.u_2;
import pl.seltavan.vr.VRMain;

public final class ServiceConnectCallback implements ServiceBinderFragment.ServiceCallback {
    public final int kind;
    public final Object target;

    public ServiceConnectCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // app.usb.ServiceBinderFragment.ServiceCallback
    public final void deliver(Object obj) {
        switch (this.kind) {
            case 0:
                VRMain vrMain = (VRMain) this.target;
                UsbServiceApi usbServiceApi = (UsbServiceApi) obj;
                u_2.k(vrMain, "this$0");
                u_2.k(usbServiceApi, "serviceApi");
                Surface surface = vrMain.surface;
                // With no surface yet, nothing is attached.
                if (surface != null) {
                    usbServiceApi.getVideoStreamReader().setSurface(surface);
                    return;
                }
                return;
            default:
                UsbDevice usbDevice = (UsbDevice) this.target;
                UsbServiceApi deviceServiceApi = (UsbServiceApi) obj;
                u_2.k(deviceServiceApi, "serviceApi");
                deviceServiceApi.requestPermission(usbDevice);
                return;
        }
    }
}
