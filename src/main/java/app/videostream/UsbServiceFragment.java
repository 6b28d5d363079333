/*
 * Concrete binding fragment for UsbService, exposed as ServiceApi. Its helpers return the instance
 * attached to an activity under its class-name tag, creating and adding one if none is found.
 */
package app.videostream;

import android.app.Activity;
import android.app.Fragment;

import pl.seltavan.usb.UsbService;

/**
 * A {@link Fragment} that binds to {@link UsbService}
 */
public class UsbServiceFragment extends ServiceBindingFragment<UsbService, ServiceApi> {

    public static UsbServiceFragment obtain(Activity activity) {
        ServiceBindingFragment fragment = (ServiceBindingFragment) activity
                .getFragmentManager()
                .findFragmentByTag(UsbServiceFragment.class.getName());
        if (fragment == null) {
            try {
                // Reflective construction failures are rethrown as
                // Fragment.InstantiationException, so callers see an unchecked error.
                fragment = UsbServiceFragment.class.newInstance();
            } catch (IllegalAccessException | java.lang.InstantiationException e) {
                throw new Fragment.InstantiationException("Unable to instantiate the service fragment", e);
            }
            // The fragment is added without a container under the class-name tag, so later obtain
            // calls find it instead of making another.
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(fragment, UsbServiceFragment.class.getName())
                    .commit();
        }
        return (UsbServiceFragment) fragment;
    }

    public static UsbServiceFragment obtainFrom(androidx.fragment.app.Fragment fragment) {
        return obtain(fragment.r0());
    }

    @Override
    public Class<UsbService> getServiceClass() {
        return UsbService.class;
    }

}
