/*
 * Binds the USB service through the retained ServiceBinderFragment machinery and keeps one
 * instance per activity. That instance is found by using the class name as the fragment tag.
 * Callers obtain it from an activity, or from an AndroidX fragment's host activity, and then use
 * whenBound to reach the UsbServiceApi.
 */
package app.usb;

import android.app.Activity;
import android.app.Fragment;

import pl.seltavan.usb.UsbService;

public final class UsbServiceFragment extends ServiceBinderFragment<UsbService, UsbServiceApi> {
   // Returns the retained fragment of the activity, adding a new one when none exists yet.
   public static UsbServiceFragment obtain(Activity activity) {
      ServiceBinderFragment fragment = (ServiceBinderFragment) activity.getFragmentManager().findFragmentByTag(UsbServiceFragment.class.getName());
      if (fragment == null) {
         try {
            // Construction goes through reflection, and its checked failures are rethrown as the
            // framework's unchecked Fragment.InstantiationException.
            fragment = (ServiceBinderFragment) UsbServiceFragment.class.newInstance();
         } catch (IllegalAccessException | java.lang.InstantiationException e) {
            throw new Fragment.InstantiationException("Unable to instantiate the service fragment", e);
         }

         activity.getFragmentManager().beginTransaction().add(fragment, UsbServiceFragment.class.getName()).commit();
      }

      return (UsbServiceFragment) fragment;
   }

   public static UsbServiceFragment obtain(androidx.fragment.app.Fragment fragment) {
      // requireActivity throws when the fragment is not attached, so this overload needs an
      // attached fragment.
      return obtain(fragment.requireActivity());
   }

   @Override
   public final Class<UsbService> getServiceClass() {
      return UsbService.class;
   }
}
