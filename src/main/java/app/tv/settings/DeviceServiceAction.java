/*
 * Adapts two actions to the ServiceCallback interface, chosen by kind: registering a
 * RootLeanbackSettings fragment as a service listener, or attaching a UsbDevice to the service.
 * Each constructor fixes kind and stores the matching object in target, which accept then casts
 * back.
 */
package app.tv.settings;

import android.hardware.usb.UsbDevice;

import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceServiceAction implements ServiceBindingFragment.ServiceCallback {

    @Override
    public final void accept(Object val) {
        switch (this.kind) {
            case 0: {
                final RootLeanbackSettings fragment = (RootLeanbackSettings) this.target;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = RootLeanbackSettings.NONE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "serviceApi");
                serviceApi.addListener(fragment);


                break;
            }
            default: {
                // Reached for kind 1, since any kind other than 0 is handled as the USB device
                // case, so target must hold a UsbDevice here.
                final UsbDevice device = (UsbDevice) this.target;
                ServiceApi serviceApi = (ServiceApi) val;

                Intrinsics.checkNotNullParameter(serviceApi, "serviceApi");
                serviceApi.attachDevice(device);


                break;
            }
        }
    }

    public DeviceServiceAction(RootLeanbackSettings target) {
        this.kind = 0;
        this.target = target;
    }

    public DeviceServiceAction(UsbDevice usbDevice) {
        this.kind = 1;
        this.target = usbDevice;
    }
    public final int kind;
    public final Object target;
}
