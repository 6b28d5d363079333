/*
 * Hands a bound UsbServiceApi to one of two TvActivity actions, chosen by kind. Kind 0 subscribes
 * to the audio controller's loopback and adds the resulting Disposable to the activity's device
 * disposables, so that collection holds the subscription. Any other kind sets the activity's
 * device listener as the service's audio listener.
 */
package app.listeners;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;

import io.reactivex.rxjava3.disposables.Disposable;

import pl.seltavan.tv.TvActivity;

@SuppressWarnings("all")
public final class TvActivityApiCallback implements ServiceBinderFragment.ServiceCallback {
    public final int kind;
    public final TvActivity activity;

    public TvActivityApiCallback(TvActivity tvActivity, int i) {
        this.kind = i;
        this.activity = tvActivity;
    }

    @Override
    public final void deliver(Object obj) {
        switch (this.kind) {
            case 0:
                TvActivity tvActivity = this.activity;
                UsbServiceApi api = (UsbServiceApi) obj;
                Disposable disposable = api.getAudioController().startLoopback().subscribe();
                tvActivity.getDeviceDisposables().add(disposable);
                return;
            default:
                TvActivity tvActivity2 = this.activity;
                UsbServiceApi api2 = (UsbServiceApi) obj;
                api2.setAudioListener(tvActivity2.getDeviceListener());
                return;
        }
    }
}
