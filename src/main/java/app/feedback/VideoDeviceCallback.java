/*
 * Service-ready callback for VRMain. Kind 0 removes VRMain as a device listener, reversing the
 * addDeviceListener call made by UsbDeviceCallback kind 0. The other kind hands an available video
 * device to VRMain. Both branches read the delivered object as a UsbServiceApi, so it must be one.
 */
package app.feedback;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import app.timing.Optional;
import kotlin.jvm.internal.Intrinsics;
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
        // kind 0 removes VRMain as a device listener; any other kind passes the video device to
        // onVideoDeviceConnected, but only when it is present.
        switch (this.kind) {
            case 0:
                VRMain vrMain = this.main;
                UsbServiceApi usbServiceApi = (UsbServiceApi) obj;
                Intrinsics.checkNotNullParameter(vrMain, "this$0");
                Intrinsics.checkNotNullParameter(usbServiceApi, "serviceApi");
                usbServiceApi.removeDeviceListener(vrMain);
                return;
            default:
                VRMain connectedMain = this.main;
                UsbServiceApi api = (UsbServiceApi) obj;
                Intrinsics.checkNotNullParameter(connectedMain, "this$0");
                Intrinsics.checkNotNullParameter(api, "api");
                Optional<VideoDevice> videoDevices = api.getVideoDevices();
                // An empty Optional means no call at all, so VRMain sees no connect event for this
                // delivery.
                if (videoDevices.isPresent()) {
                    connectedMain.onVideoDeviceConnected(api, videoDevices.get());
                    return;
                }
                return;
        }
    }
}
