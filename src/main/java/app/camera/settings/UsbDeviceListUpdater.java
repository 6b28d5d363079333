/*
 * Works with the bound video service on behalf of a settings fragment. Kind 0 fills the
 * usb_devices group with one entry per attached USB device. Kind 1 registers the fragment as a
 * device listener and rebinds the entries already in the group, and any other kind unregisters it.
 * Every entry goes through bindUsbDevice together with the service's connected-device holder.
 */
package app.camera.settings;

import android.hardware.usb.UsbDevice;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import java.util.List;

import app.checks.Checks;
import app.holder.Holder;
import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import pl.seltavan.jni.VideoDevice;

public final class UsbDeviceListUpdater implements ServiceBindingFragment.ServiceCallback {
    public final int kind;
    public final SettingsFragment2 owner;

    public UsbDeviceListUpdater(SettingsFragment2 settingsFragment2, int kind) {
        this.kind = kind;
        this.owner = settingsFragment2;
    }

    @Override // app.videostream.ServiceBindingFragment.ServiceCallback
    public final void accept(Object obj) {
        int kind = this.kind;
        boolean hasMore = true;
        if (kind == 0) {
            SettingsFragment2 fragment = this.owner;
            ServiceApi serviceApi = (ServiceApi) obj;
            int none = SettingsFragment2.NONE;
            Checks.checkParameter(fragment, "this$0");
            Checks.checkParameter(serviceApi, "serviceApi");
            // The screen must contain a usb_devices preference, and it is cast to PreferenceGroup,
            // so a preference of any other type fails here.
            Preference found = fragment.findPreference("usb_devices");
            Checks.checkNotNull(found);
            PreferenceGroup preferenceGroup = (PreferenceGroup) found;
            List<UsbDevice> usbDevices = serviceApi.getUsbDevices();
            Holder<VideoDevice> holder = serviceApi.getConnectedDevice();
            // Without attached devices a single entry without a device is shown
            if (usbDevices.isEmpty()) {
                // This entry gets Holder.EMPTY instead of the service's holder, and it is added to
                // the group like a device entry.
                PreferenceScreen screen = fragment.i0.a(fragment.s0());
                screen.f0(false);
                fragment.bindUsbDevice(screen, null, (Holder) Holder.EMPTY);
                preferenceGroup.Z(screen);
                return;
            }
            for (UsbDevice usbDevice : usbDevices) {
                // Each device gets a new screen, and every entry receives the same
                // connected-device holder.
                PreferenceScreen deviceScreen = fragment.i0.a(fragment.s0());
                deviceScreen.f0(false);
                fragment.bindUsbDevice(deviceScreen, usbDevice, holder);
                preferenceGroup.Z(deviceScreen);
            }
        } else if (kind != 1) {
            SettingsFragment2 fragment2 = this.owner;
            ServiceApi serviceApi2 = (ServiceApi) obj;
            int none2 = SettingsFragment2.NONE;
            Checks.checkParameter(fragment2, "this$0");
            Checks.checkParameter(serviceApi2, "serviceApi");
            serviceApi2.removeDeviceListener(fragment2);
        } else {
            SettingsFragment2 fragment3 = this.owner;
            ServiceApi serviceApi3 = (ServiceApi) obj;
            int none3 = SettingsFragment2.NONE;
            Checks.checkParameter(fragment3, "this$0");
            Checks.checkParameter(serviceApi3, "serviceApi");
            // The fragment is registered first; the loop after it only rebinds existing entries
            // and never adds or removes any.
            serviceApi3.addDeviceListener(fragment3);
            Preference found2 = fragment3.findPreference("usb_devices");
            Checks.checkNotNull(found2);
            PreferenceGroup preferenceGroup2 = (PreferenceGroup) found2;
            Holder<VideoDevice> holder2 = serviceApi3.getConnectedDevice();
            int index = 0;
            // Rebind every existing entry to its stored USB device
            while (true) {
                // The loop ends once index reaches c0(), so a group with no children returns at
                // once.
                if (!(index < preferenceGroup2.c0())) {
                    hasMore = false;
                }
                if (!hasMore) {
                    return;
                }
                int next = index + 1;
                Preference child = preferenceGroup2.b0(index);
                // A null child at an index below c0() is treated as out of range.
                if (child == null) {
                    throw new IndexOutOfBoundsException();
                }
                // Each child is rebound with the UsbDevice read under the key usb_device and with
                // the service's current holder, not the holder it was first bound with.
                fragment3.bindUsbDevice(child, (UsbDevice) child.k().getParcelable("usb_device"), holder2);
                index = next;
            }
        }
    }
}
