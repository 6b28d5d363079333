/*
 * Runs one of three SettingsFragment steps against the bound ServiceApi, chosen by kind. Kind 0
 * unregisters the fragment as a listener, kind 1 adds it as a listener, and any other kind fills
 * the usb_devices preference group. The listing adds one new preference screen per USB device
 * reported by the service, each bound through bindDevicePreference with the service's current
 * video device holder. When the list is empty, it adds a single placeholder screen instead.
 */
package app.tv.settings;

import android.hardware.usb.UsbDevice;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.common.Holder;
import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import pl.seltavan.jni.VideoDevice;

public final class UsbDeviceListAction implements ServiceBindingFragment.ServiceCallback {

    @Override
    public final void accept(Object val) {
        switch (this.kind) {
            case 0: {
                final SettingsFragment fragment = this.fragment;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = SettingsFragment.NONE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "serviceApi");
                serviceApi.unregisterListener(fragment);


                break;
            }
            case 1: {
                final SettingsFragment fragment = this.fragment;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = SettingsFragment.NONE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "serviceApi");
                serviceApi.addListener(fragment);


                break;
            }
            default: {
                final SettingsFragment fragment = this.fragment;
                ServiceApi serviceApi = (ServiceApi) val;
                int i = SettingsFragment.NONE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(serviceApi, "serviceApi");

                // The usb_devices preference must exist and be a PreferenceGroup; checkNotNull
                // throws if it is missing, and the cast fails if it has another type.
                Preference devicesCategoryPreference = fragment.findPreference("usb_devices");
                Intrinsics.checkNotNull(devicesCategoryPreference);
                PreferenceGroup devicesCategory = (PreferenceGroup) devicesCategoryPreference;

                List<UsbDevice> deviceList = serviceApi.getUsbDevices();
                Holder<VideoDevice> videoDevice = serviceApi.getVideoDevice();
                // With no USB devices, one screen is still created and added, bound with a null
                // device and Holder.EMPTY instead of the service's holder.
                if (deviceList.isEmpty()) {
                    PreferenceScreen preferenceScreen = fragment.getPreferenceManager().createPreferenceScreen(fragment.s0());
                    preferenceScreen.f0(false);

                    Holder<VideoDevice> emptyHolder = Holder.EMPTY;
                    fragment.bindDevicePreference(preferenceScreen, null, emptyHolder);

                    devicesCategory.Z(preferenceScreen);
                } else {
                    // Each device gets a freshly created screen, and all of them are passed the
                    // same videoDevice holder read above.
                    for (UsbDevice device : deviceList) {
                        PreferenceScreen screen = fragment.getPreferenceManager().createPreferenceScreen(fragment.s0());
                        screen.f0(false);
                        fragment.bindDevicePreference(screen, device, videoDevice);
                        devicesCategory.Z(screen);
                    }
                }


                break;
            }
        }
    }

    public UsbDeviceListAction(SettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    public final int kind;
    public final SettingsFragment fragment;
}
