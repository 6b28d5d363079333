/*
 * Routes a delivered UsbServiceApi to a static TvAudioConfigureFragment helper chosen by kind:
 * kind 0 goes to bindAudioPreferences and any other kind to refreshAudioDevicePreference, each
 * receiving the fragment and the service.
 */
package app.listeners;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

import pl.seltavan.tv.TvAudioConfigureFragment;

public final class TvAudioApiCallback implements ServiceBinderFragment.ServiceCallback {
    public final int kind;
    public final TvAudioConfigureFragment fragment;

    public TvAudioApiCallback(TvAudioConfigureFragment tvAudioConfigureFragment, int i) {
        this.kind = i;
        this.fragment = tvAudioConfigureFragment;
    }

    @Override
    public final void deliver(Object obj) {
        switch (this.kind) {
            case 0:
                // The delivered object must be a UsbServiceApi, or the cast throws
                // ClassCastException.
                TvAudioConfigureFragment.bindAudioPreferences(this.fragment, (UsbServiceApi) obj);
                return;
            default:
                TvAudioConfigureFragment.refreshAudioDevicePreference(this.fragment, (UsbServiceApi) obj);
                return;
        }
    }
}
