package app.feedback;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import ga.u_2;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.vr.VRMain;

public final class VideoDeviceCallback implements ServiceBinderFragment.ServiceCallback {
    public final int kind;
    public final VRMain main;

    public VideoDeviceCallback(VRMain main, int kind) {
        this.kind = kind;
        this.main = main;
    }

    @Override // app.usb.ServiceBinderFragment.ServiceCallback
    public final void deliver(Object obj) {
        // kind 0 removes VRMain as a device listener; any other kind passes videoDevices.a() to
        // onVideoDeviceConnected, but only when c() is true.
        switch (this.kind) {
            case 0:
                VRMain vrMain = this.main;
                UsbServiceApi usbServiceApi = (UsbServiceApi) obj;
                u_2.k(vrMain, "this$0");
                u_2.k(usbServiceApi, "serviceApi");
                usbServiceApi.removeDeviceListener(vrMain);
                return;
            default:
                VRMain connectedMain = this.main;
                UsbServiceApi api = (UsbServiceApi) obj;
                u_2.k(connectedMain, "this$0");
                u_2.k(api, "api");
                t1.a_2<VideoDevice> videoDevices = api.getVideoDevices();
                if (videoDevices.c()) {
                    connectedMain.onVideoDeviceConnected(api, videoDevices.a());
                    return;
                }
                return;
        }
    }
}
