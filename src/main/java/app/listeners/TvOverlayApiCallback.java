package app.listeners;

import app.ui.binding.OverlayBinding;
import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

import ga.u_2;

import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

/**
 * kind 0 detaches the overlay from the service, 1 attaches it, and any other value refreshes the
 * controls from the service state.
 */
@SuppressWarnings("all")
public final class TvOverlayApiCallback implements ServiceBinderFragment.ServiceCallback {
    public final int kind;
    public final TVOverlayFragment fragment;

    public TvOverlayApiCallback(TVOverlayFragment overlay, int i) {
        this.kind = i;
        this.fragment = overlay;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                TVOverlayFragment overlay = this.fragment;
                UsbServiceApi api = (UsbServiceApi) obj;
                int defaultValue = TVOverlayFragment.DEFAULT_VALUE;
                u_2.k(overlay, "this$0");
                u_2.k(api, "api");
                api.removeListener(overlay);
                return;
            case 1:
                TVOverlayFragment overlay2 = this.fragment;
                UsbServiceApi api2 = (UsbServiceApi) obj;
                int defaultValue2 = TVOverlayFragment.DEFAULT_VALUE;
                u_2.k(overlay2, "this$0");
                u_2.k(api2, "api");
                api2.addListener(overlay2);
                return;
            default:
                TVOverlayFragment overlay3 = this.fragment;
                UsbServiceApi api3 = (UsbServiceApi) obj;
                int defaultValue3 = TVOverlayFragment.DEFAULT_VALUE;
                u_2.k(overlay3, "this$0");
                u_2.k(api3, "api");
                // binding is checked before each use and is read a second time before the
                // record-mode button is touched.
                OverlayBinding binding2 = overlay3.binding;
                if (binding2 != null) {
                    ((ShutterButton) binding2.adjuster).updateForeground(api3.isRunning(), false);
                    OverlayBinding binding3 = overlay3.binding;
                    if (binding3 != null) {
                        ((RecModeButton) binding3.bottomContent).setEnabled(!api3.isRunning());
                        overlay3.updateTimer(api3);
                        return;
                    }
                    u_2.w("binding");
                    throw null;
                }
                u_2.w("binding");
                throw null;
        }
    }
}
