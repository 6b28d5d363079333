package app.listeners;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

import ga.u_2;

import pl.seltavan.tv.TvActivity;

import v7.b_2;
import v7.c_2;

/**
 * kind 0 refreshes the audio controller, and any other value installs the activity's device
 * listener.
 */
@SuppressWarnings("all")
public final class TvActivityApiCallback implements ServiceBinderFragment.ServiceCallback {
    public final int kind;
    public final TvActivity activity;

    public TvActivityApiCallback(TvActivity tvActivity, int i) {
        this.kind = i;
        this.activity = tvActivity;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                TvActivity tvActivity = this.activity;
                UsbServiceApi api = (UsbServiceApi) obj;
                int initialState = TvActivity.INITIAL_STATE;
                u_2.k(tvActivity, "this$0");
                u_2.k(api, "api");
                c_2 disposable = api.getAudioController().refresh().c();
                b_2 compositeDisposable = tvActivity.deviceDisposables;
                u_2.k(compositeDisposable, "compositeDisposable");
                // The refresh subscription is stored in deviceDisposables, so its lifetime is tied
                // to that collection rather than to this callback.
                compositeDisposable.a(disposable);
                return;
            default:
                TvActivity tvActivity2 = this.activity;
                UsbServiceApi api2 = (UsbServiceApi) obj;
                int initialState2 = TvActivity.INITIAL_STATE;
                u_2.k(tvActivity2, "this$0");
                u_2.k(api2, "serviceApi");
                api2.setAudioListener(tvActivity2.deviceListener);
                return;
        }
    }
}
