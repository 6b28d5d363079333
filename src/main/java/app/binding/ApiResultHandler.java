/*
 * Routes a connected USB service API to one of four UI actions, chosen by an integer kind fixed at
 * construction: taking a photo or toggling video recording from a phone or TV shutter button,
 * filling a device settings screen, or rebuilding the list of attached USB devices. The
 * ServiceBinderFragment passes the service to deliver as its result, and that result is always
 * cast to UsbServiceApi. Target and argument are untyped and cast per kind, so the constructor's
 * caller must pair them with the matching kind. Subscriptions created here are passed to a
 * disposables field of the owning fragment.
 */
package app.binding;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.ui.binding.OverlayBinding;
import pl.seltavan.databinding.TvOverlayBinding;
import app.camera.ui.CaptureMode;
import deviceconfig.DeviceConfigDataStore;
import deviceconfig.FrameSelection;
import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import settings.DeviceListFragment;
import settings.DevicePreferenceFragment;
import util.DeviceHolder;

import java.util.Objects;

import pl.seltavan.OverlayFragment;
import pl.seltavan.R;
import pl.seltavan.config.prefs.FPSPreference;
import pl.seltavan.config.prefs.FormatListPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

public final class ApiResultHandler implements ServiceBinderFragment.ServiceCallback {
   /**
    * Selects the branch in deliver: 0 is the phone shutter, 1 the device preferences, 2 the TV
    * shutter, and any other value the device list.
    */
   public final int kind;
   /**
    * Kinds 0 and 2 expect the ShutterButton, kind 1 the DevicePreferenceFragment, and other kinds
    * the PreferenceGroup that holds the device entries.
    */
   public final Object target;
   /**
    * Kind 0 expects an OverlayFragment, kind 1 the root preference key string given to
    * setPreferencesFromResource, kind 2 a TVOverlayFragment, and other kinds a DeviceListFragment.
    */
   public final Object argument;

   public ApiResultHandler(Object target, Object argument, int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void deliver(Object result) {
      switch (this.kind) {
      case 0: {
         ShutterButton recButton = (ShutterButton) this.target;
         OverlayFragment overlay = (OverlayFragment) this.argument;
         UsbServiceApi api = (UsbServiceApi) result;
         // With no open device the tap is ignored and the button keeps its current enabled state.
         if (api.isDeviceOpen()) {
            // Still mode takes one photo with the overlay's captureOptions; any other mode toggles
            // video recording.
            if (recButton.getRecMode() == CaptureMode.STILL) {
               // The button is disabled before the capture starts, and both the success and the
               // error callback are constructed with that button.
               recButton.setEnabled(false);
               u7.t_2 capture = api.capturePhoto(overlay.captureOptions);
               u7.o_2 scheduler = t7.b_2.a();
               Objects.requireNonNull(capture);
               n0.b_2 onSuccess = new n0.b_2(recButton, 11);
               s6.a_2 onError = new s6.a_2(recButton, api, overlay, 2);
               a8.f_2 observer = new a8.f_2<>(onSuccess, onError);
               Objects.requireNonNull(observer, "observer is null");
               // Delivers the capture result on the main thread.
               try {
                  capture.c(new f8.l_2<>(observer, scheduler));
               } catch (NullPointerException e) {
                  throw e;
               } catch (Throwable e) {
                  i6.b_2.m(e);
                  NullPointerException npe = new NullPointerException("subscribeActual failed");
                  npe.initCause(e);
                  throw npe;
               }
               // The observer reaches the overlay's captureDisposables only after subscribing
               // returned normally; if the subscription threw, this line is never reached.
               v7.b_2 disposables = overlay.captureDisposables;
               disposables.a(observer);
            } else {
               recButton.setEnabled(false);
               recButton.indicator.setState(true, false, true);
               // Recording toggles on the service's running state: a running session is stopped,
               // otherwise a new one starts.
               if (api.isRunning()) {
                  api.stopRecording();
               } else {
                  // Before recording starts, the record-mode switch is disabled; when the overlay
                  // has no binding that step is skipped and recording still starts.
                  OverlayBinding binding = overlay.binding;
                  View recModeButton = null;
                  if (binding != null) {
                     recModeButton = (RecModeButton) binding.recModeButton;
                  }
                  if (recModeButton != null) {
                     recModeButton.setEnabled(false);
                  }
                  api.startRecording();
               }
            }
         }
         return;
      }
      case 1: {
         DevicePreferenceFragment fragment = (DevicePreferenceFragment) this.target;
         String rootKey = (String) this.argument;
         UsbServiceApi api = (UsbServiceApi) result;
         Context context = fragment.getContext();
         // Setup runs only when the fragment still has a context and the service reports a current
         // device. Otherwise W is called on the parent fragment manager, but only if the fragment
         // is added and its state is not yet saved.
         if (context != null && !api.getCurrentDevice().isEmpty()) {
            VideoDevice device = (VideoDevice) api.getCurrentDevice().get();
            // The store is created from only the device's vendor id and product id.
            DeviceConfigDataStore dataStore = new DeviceConfigDataStore(device.getVendorId(), device.getProductId());
            // The fragment is registered as a service listener before its preferences are inflated
            // from the XML resource.
            api.registerListener(fragment);
            fragment.getPreferenceManager().d = dataStore;
            fragment.setPreferencesFromResource(R.xml.tv_device_preferences, rootKey);
            Preference preferenceScreen = fragment.getPreferenceScreen();
            UsbDevice usbDevice = device.usbDevice;
            preferenceScreen.U(i6.b_2.g(usbDevice, context));
            FormatDesc[] formats = device.getFormats();
            // A device that reports no formats leaves the format, resolution, FPS and MJPEG
            // preferences unconfigured and subscribes to no data store changes.
            if (formats.length != 0) {
               Preference formatPreference = fragment.findPreference("pref_format");
               ga.u_2.g(formatPreference);
               FormatListPreference formatList = (FormatListPreference) formatPreference;
               Preference resolutionPreference = fragment.findPreference("pref_resolution");
               ga.u_2.g(resolutionPreference);
               FrameListPreference frameList = (FrameListPreference) resolutionPreference;
               FPSPreference fpsPreference = (FPSPreference) fragment.findPreference("pref_fps");
               // The format list and the resolution list get the same formats array; the selected
               // frame is read only after the resolution list has its formats and y has been
               // called.
               formatList.setFormats(formats);
               frameList.formats = formats;
               frameList.y();
               FrameSelection selection = frameList.getSelectedFrame();
               // Without a selected frame, the FPS intervals and the MJPEG category are left
               // untouched.
               if (selection != null) {
                  if (fpsPreference != null) {
                     // The FPS preference receives the selected frame's intervals together with
                     // its default interval.
                     fpsPreference.setIntervals(w8.c_2.L(selection.frame.getIntervals$nExtCamera_1_79_daydreamRelease()),
                           selection.frame.getDefaultFrameInterval$nExtCamera_1_79_daydreamRelease());
                  }
                  Preference mjpegOptions = (PreferenceCategory) fragment.findPreference("pref_mjpeg_options");
                  if (mjpegOptions != null) {
                     mjpegOptions.V(fragment.isMjpeg(selection));
                  }
               }
               Preference decoderTypePreference = fragment.findPreference("pref_mjpeg_decoder_type");
               ga.u_2.g(decoderTypePreference);
               ListPreference decoderType = (ListPreference) decoderTypePreference;
               Preference decoderQuality = fragment.findPreference("pref_mjpeg_decoder_quality");
               ga.u_2.g(decoderQuality);
               decoderType.e = new bb.a_2(decoderQuality, 0);
               decoderQuality.P(ga.u_2.d("SW", decoderType.g0));
               // Each change emitted by the data store is handled by a t6.f_2 built from the
               // formats, the resolution list, the FPS preference and the fragment; the observer
               // is then passed to the fragment's disposables.
               u7.i_2 changes = dataStore.changes.j(t7.b_2.a());
               t6.f_2 onNext = new t6.f_2(formats, frameList, fpsPreference, fragment);
               y7.a_2.g_2 onError = y7.a_2.e;
               a8.j_2 observer = new a8.j_2<>(onNext, onError);
               changes.d(observer);
               v7.b_2 disposables = fragment.disposables;
               disposables.a(observer);
            }
         } else if (fragment.isAdded() && !fragment.isStateSaved()) {
            fragment.getParentFragmentManager().W();
         }
         return;
      }
      case 2: {
         ShutterButton recButton = (ShutterButton) this.target;
         TVOverlayFragment overlay = (TVOverlayFragment) this.argument;
         UsbServiceApi api = (UsbServiceApi) result;
         // This follows the same flow as kind 0 for the TV overlay, except that capturePhoto gets
         // null options and the record-mode switch is disabled directly through the overlay
         // binding.
         if (api.isDeviceOpen()) {
            if (recButton.getRecMode() == CaptureMode.STILL) {
               recButton.setEnabled(false);
               u7.t_2 capture = api.capturePhoto(null);
               u7.o_2 scheduler = t7.b_2.a();
               Objects.requireNonNull(capture);
               f1.t_2 onSuccess = new f1.t_2(recButton, 26);
               j2.q_2 onError = new j2.q_2(recButton, api, overlay, 3);
               a8.f_2 observer = new a8.f_2<>(onSuccess, onError);
               Objects.requireNonNull(observer, "observer is null");
               // Delivers the capture result on the main thread.
               try {
                  capture.c(new f8.l_2<>(observer, scheduler));
               } catch (NullPointerException e) {
                  throw e;
               } catch (Throwable e) {
                  i6.b_2.m(e);
                  NullPointerException npe = new NullPointerException("subscribeActual failed");
                  npe.initCause(e);
                  throw npe;
               }
               // Here the observer goes to the TV overlay's disposables rather than to a
               // capture-specific field.
               v7.b_2 disposables = overlay.disposables;
               disposables.a(observer);
            } else {
               recButton.setEnabled(false);
               recButton.indicator.setState(true, false, true);
               if (api.isRunning()) {
                  api.stopRecording();
               } else {
                  TvOverlayBinding binding = overlay.binding;
                  ((RecModeButton) binding.recModeButton).setEnabled(false);
                  api.startRecording();
               }
            }
         }
         return;
      }
      default: {
         PreferenceGroup group = (PreferenceGroup) this.target;
         DeviceListFragment fragment = (DeviceListFragment) this.argument;
         UsbServiceApi api = (UsbServiceApi) result;
         Iterable iterable = api.getUsbDevices();
         DeviceHolder<VideoDevice> currentDevice = api.getCurrentDevice();
         ga.u_2.g(group);
         // index counts devices in iteration order from 0. For three devices it takes 0, 1 and 2,
         // and on each pass it is compared with group.d0() to choose between creating a new
         // PreferenceScreen and reusing entry c0(index).
         int index = 0;
         // Reuses the existing entries and creates a new screen for each further device.
         for (Object item : iterable) {
            UsbDevice device = (UsbDevice) item;
            Preference preference;
            if (index == group.d0()) {
               // A new screen comes from the fragment's preference manager and needs a context, so
               // requireContext throws if the fragment is no longer attached.
               PreferenceScreen screen = fragment.getPreferenceManager().a(fragment.requireContext());
               preference = screen;
               screen.g0();
            } else {
               preference = group.c0(index);
            }
            // Each entry is bound to its USB device together with the service's current device,
            // then passed to group.a0.
            fragment.bindDevicePreference(preference, device, currentDevice);
            group.a0(preference);
            index++;
         }
         return;
      }
      }
   }
}
