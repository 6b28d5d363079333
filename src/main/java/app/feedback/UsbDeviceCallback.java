/*
 * Service-ready callback for VRMain whose kind selects the step run when the USB service API
 * arrives. Kind 0 registers VRMain as a device listener and sets the reader's i flag. Any other
 * kind passes the value from getVideoDevices to VRMain.onVideoDeviceConnected when its c() check
 * holds. Otherwise it scans the service's USB devices and requests permission for the first one
 * UsbManager already reports as permitted.
 */
package app.feedback;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Iterator;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import ga.u_2;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.vr.VRMain;

public final class UsbDeviceCallback implements ServiceBinderFragment.ServiceCallback {
    public final int kind;
    public final VRMain main;

    public UsbDeviceCallback(VRMain main, int kind) {
        this.kind = kind;
        this.main = main;
    }

    @Override // app.usb.ServiceBinderFragment.ServiceCallback
    public final void deliver(Object obj) {
        switch (this.kind) {
            case 0:
                VRMain vrMain = this.main;
                UsbServiceApi usbServiceApi = (UsbServiceApi) obj;
                u_2.k(vrMain, "this$0");
                u_2.k(usbServiceApi, "serviceApi");
                usbServiceApi.addDeviceListener(vrMain);
                usbServiceApi.getVideoStreamReader().i = true;
                return;
            default:
                VRMain connectedMain = this.main;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                u_2.k(connectedMain, "this$0");
                u_2.k(serviceApi, "serviceApi");
                t1.a_2<VideoDevice> videoDevices = serviceApi.getVideoDevices();
                if (!videoDevices.c()) {
                    Context context = connectedMain.hostActivity;
                    UsbDevice usbDevice = null;
                    if (context == null) {
                        u_2.w("activity");
                        // throw null ends this path with an exception even if the call above
                        // returns.
                        throw null;
                    }
                    UsbManager usbManager = (UsbManager) context.getSystemService(UsbManager.class);
                    Iterator<UsbDevice> it = serviceApi.getDevices().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        UsbDevice next = it.next();
                        // The loop stops at the first match, so with several permitted devices
                        // only the earliest in iteration order is used; with none, nothing is
                        // requested.
                        if (usbManager.hasPermission(next)) {
                            usbDevice = next;
                            break;
                        }
                    }
                    if (usbDevice != null) {
                        serviceApi.requestPermission(usbDevice);
                        return;
                    }
                    return;
                }
                connectedMain.onVideoDeviceConnected(serviceApi, videoDevices.a());
                return;
        }
    }
}
