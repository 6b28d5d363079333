/*
 * Connects a bound USB service to one of several screens. deliver casts its argument to
 * UsbServiceApi and casts target to the class that its action code selects, so the code given to
 * the constructor must match the target's class or the cast throws ClassCastException. Codes 0 to
 * 2 register listeners, RMS level subscriptions, loopback or a one-off device read. Codes 3 and 4,
 * and any code outside 0 to 5, only remove a device listener. Code 5 decides the TV screen's next
 * step from the current device state.
 */
package app.binding;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;

import java.util.Map;

import app.callbacks.DeviceConsumer;
import app.camera.settings.LevelConsumer;
import app.camera.settings.SettingsFragment;
import app.camera.settings.VideoPreferenceFragment;
import app.camera.ui.SpinnerDrawable;
import app.common.DeviceHolder;
import pl.seltavan.databinding.ActivityTvBinding;
import app.listeners.MainSettingsFragment;
import app.listeners.UsbCameraPreferenceFragment;
import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import pl.seltavan.config.UVCCapabilitiesFragment;
import pl.seltavan.config.prefs.AudioMixerPreference;
import pl.seltavan.config.prefs.AudioMixerPreference.RmsListener;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.jni.VideoStream;
import pl.seltavan.tv.TvActivity;
import pl.seltavan.tv.TvConfigureActivity;

public final class ApiAction implements ServiceBinderFragment.ServiceCallback {
    public final int action;
    public final Object target;

    public ApiAction(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void deliver(Object obj) {
        switch (this.action) {
            case 0: {
                UsbDeviceActivity activity = (UsbDeviceActivity) this.target;
                UsbServiceApi api = (UsbServiceApi) obj;
                api.addDeviceListener(activity);
                // Loopback starts only when the activity's audio-loopback setting is on and the
                // service also reports a connection; the handle returned by c() is kept in the
                // activity's deviceDisposables rather than dropped.
                if (activity.getSettingsHelper().isAudioLoopbackEnabled() && api.isConnected()) {
                    v7.c_2 loopback = api.getAudioController().startLoopback().c();
                    v7.b_2 compositeDisposable = activity.deviceDisposables;
                    compositeDisposable.a(loopback);
                }
                return;
            }
            case 1: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                UsbServiceApi api = (UsbServiceApi) obj;
                int defaultIndex = SettingsFragment.DEFAULT_INDEX;
                // The fragment is registered for device events first, whether or not this screen
                // has an audio_mixer preference.
                api.addDeviceListener(fragment);
                AudioMixerPreference audioMixerPreference = (AudioMixerPreference) fragment.findPreference("audio_mixer");
                // When the mixer preference exists, RMS levels from the audio controller reach its
                // rmsListener through a LevelConsumer in mode 1, paired with the shared y7.a_2.e
                // error handler; the observer is kept in stopDisposables.
                if (audioMixerPreference != null) {
                    u7.i_2 levels = api.getAudioController().getRmsLevels();
                    RmsListener rmsListener = audioMixerPreference.rmsListener;
                    LevelConsumer consumer = new LevelConsumer(rmsListener, 1);
                    y7.a_2.g_2 errorHandler = y7.a_2.e;
                    a8.j_2 observer = new a8.j_2<>(consumer, errorHandler);
                    levels.d(observer);
                    v7.b_2 compositeDisposable = fragment.stopDisposables;
                    compositeDisposable.a(observer);
                }
                // Unlike case 0 this ignores the loopback setting and needs only a connection; its
                // handle goes into usbDisposables, a different container from the level
                // subscription.
                if (api.isConnected()) {
                    v7.c_2 loopback = api.getAudioController().startLoopback().c();
                    v7.b_2 compositeDisposable = fragment.usbDisposables;
                    compositeDisposable.a(loopback);
                }
                return;
            }
            case 2: {
                UVCCapabilitiesFragment fragment = (UVCCapabilitiesFragment) this.target;
                UsbServiceApi api = (UsbServiceApi) obj;
                Map<Integer, Integer> controls = UVCCapabilitiesFragment.cameraTerminalControls;
                DeviceHolder videoDevices = api.getVideoDevices();
                DeviceConsumer consumer = new DeviceConsumer(fragment, 5);
                // The holder's current value is read once; with no device nothing is passed to the
                // consumer, and no later value is waited for here.
                Object device = videoDevices.value;
                if (device != null) {
                    consumer.accept(device);
                }
                return;
            }
            case 3: {
                VideoPreferenceFragment fragment = (VideoPreferenceFragment) this.target;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int defaultValue = VideoPreferenceFragment.defaultValue;
                // Cases 3, 4 and the default only detach their fragment from device events and
                // change nothing else.
                serviceApi.removeDeviceListener(fragment);
                return;
            }
            case 4: {
                UsbCameraPreferenceFragment fragment = (UsbCameraPreferenceFragment) this.target;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int defaultState = UsbCameraPreferenceFragment.DEFAULT_STATE;
                serviceApi.removeDeviceListener(fragment);
                return;
            }
            case 5: {
                TvActivity activity = (TvActivity) this.target;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int state = TvActivity.INITIAL_STATE;
                // The activity's deviceListener is removed from audio events before the device
                // state is examined.
                serviceApi.removeAudioListener(activity.deviceListener);
                VideoStream videoStream = serviceApi.getVideoStreamReader().stream;
                DeviceHolder<VideoDevice> videoDevices = serviceApi.getVideoDevices();
                // There are three outcomes. With no video device, the activity looks for a raw USB
                // device and asks for permission, or shows the plug-in prompt when none is found.
                // A device with an existing stream is reconnected. A device without a stream goes
                // to onVideoDeviceConnected.
                if (videoDevices.isEmpty()) {
                    UsbDevice usbDevice = activity.findUsbDevice(serviceApi);
                    if (usbDevice != null) {
                        activity.requestPermission(serviceApi, usbDevice);
                    } else {
                        activity.showPluginPrompt();
                    }
                } else if (videoStream != null) {
                    ActivityTvBinding binding = activity.binding;
                    Drawable background = binding.overlay.getBackground();
                    // The spinner is touched only when the overlay's background really is a
                    // SpinnerDrawable; its animator is started and ended back to back.
                    if (background instanceof SpinnerDrawable) {
                        SpinnerDrawable spinnerDrawable = (SpinnerDrawable) background;
                        spinnerDrawable.animator.start();
                        spinnerDrawable.animator.end();
                    }
                    // The reconnect passes the first video device from the holder along with a
                    // fresh Intent for TvConfigureActivity.
                    activity.connectDevice(serviceApi, videoDevices.get(), new Intent(activity, TvConfigureActivity.class));
                    activity.binding.statusText.setVisibility(8);
                    activity.binding.surfaceView.setVisibility(0);
                } else {
                    activity.onVideoDeviceConnected(serviceApi, videoDevices.get());
                }
                return;
            }
            default: {
                MainSettingsFragment fragment = (MainSettingsFragment) this.target;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int defaultValue = MainSettingsFragment.DEFAULT_VALUE;
                serviceApi.removeDeviceListener(fragment);
                return;
            }
        }
    }
}
