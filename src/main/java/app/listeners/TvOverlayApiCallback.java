/*
 * Applies one of three actions to a TVOverlayFragment when a UsbServiceApi is delivered, chosen by
 * kind. Kind 0 removes the overlay as a service listener, kind 1 adds it, and any other value
 * brings the overlay's controls in line with the service state.
 */
package app.listeners;

import pl.seltavan.databinding.TvOverlayBinding;
import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

@SuppressWarnings("all")
public final class TvOverlayApiCallback implements ServiceBinderFragment.ServiceCallback {
    public final int kind;
    public final TVOverlayFragment fragment;

    public TvOverlayApiCallback(TVOverlayFragment overlay, int i) {
        this.kind = i;
        this.fragment = overlay;
    }

    @Override
    public final void deliver(Object obj) {
        switch (this.kind) {
            case 0:
                TVOverlayFragment overlay = this.fragment;
                UsbServiceApi api = (UsbServiceApi) obj;
                api.removeListener(overlay);
                return;
            case 1:
                TVOverlayFragment overlay2 = this.fragment;
                UsbServiceApi api2 = (UsbServiceApi) obj;
                api2.addListener(overlay2);
                return;
            default:
                TVOverlayFragment overlay3 = this.fragment;
                UsbServiceApi api3 = (UsbServiceApi) obj;
                // The record button's foreground follows whether the service is running, and the
                // mode button is disabled while it runs so the mode cannot change mid-run; the
                // timer is then refreshed from the same service.
                TvOverlayBinding binding2 = overlay3.binding;
                ((ShutterButton) binding2.recordBtn).updateForeground(api3.isRunning(), false);
                ((RecModeButton) binding2.modeBtn).setEnabled(!api3.isRunning());
                overlay3.updateTimer(api3);
                return;
        }
    }
}
