/*
 * Shared stateless callback, used through INSTANCE, that resumes the bound service's video stream
 * reader on delivery.
 */
package app.binding;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import pl.seltavan.MainActivity;

public final class ReleaseAction implements ServiceBinderFragment.ServiceCallback {
    public static final ReleaseAction INSTANCE = new ReleaseAction();

    @Override
    public final void deliver(Object obj) {
        UsbServiceApi api = (UsbServiceApi) obj;
        int flag = MainActivity.DEFAULT_FLAG;
        api.getVideoStreamReader().resume();
    }
}
