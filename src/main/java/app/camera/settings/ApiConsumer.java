/*
 * Adapts a UsbServiceApi delivered by the service binder into one of three actions chosen by type.
 * Type 0 detaches an AudioConfigureFragment from device events, and type 1 detaches a
 * SettingsFragment. Any other type attaches the video stream reader's surface callback to a
 * TvActivity's surface view.
 */
package app.camera.settings;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import pl.seltavan.config.AudioConfigureFragment;
import pl.seltavan.tv.TvActivity;

public final class ApiConsumer implements ServiceBinderFragment.ServiceCallback {
    public final int type;
    public final Object target;

    public ApiConsumer(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void deliver(Object arg) {
        // target must be of the class its type expects, or the cast throws ClassCastException.
        switch (type) {
            case 0 -> {
                final var audioConfigure = (AudioConfigureFragment) target;
                final var api = (UsbServiceApi) arg;
                api.removeDeviceListener(audioConfigure);
            }
            case 1 -> {
                final var settingsFragment = (SettingsFragment) target;
                final var api = (UsbServiceApi) arg;
                api.removeDeviceListener(settingsFragment);
            }
            default -> {
                final var activity = (TvActivity) target;
                final var api = (UsbServiceApi) arg;
                final var vsr = api.getVideoStreamReader();
                final var holder = activity.binding.surfaceView.getHolder();
                holder.addCallback(vsr.surfaceCallback);
            }
        }
    }
}
