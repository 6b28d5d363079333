/*
 * Runs per-screen setup once the USB service is bound. deliver casts its argument to UsbServiceApi
 * and target to the class that its action code selects, so code and target must agree or the cast
 * throws. Cases 0, 1 and 5 attach listeners, and case 4 hands off to
 * TvAudioConfigureFragment.unregisterUsbListener. Case 2 fills the USB device list in settings,
 * case 3 builds the per-camera preference screen and keeps it in step with preference changes, and
 * the default binds the scope view to the video stream.
 */
package app.binding;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.TextureView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import java.util.Objects;

import j2.FormatTask;
import app.camera.settings.AppSettings;
import app.camera.settings.CameraPreferences;
import app.camera.settings.FloatArrayConsumer;
import app.camera.settings.FormatFrameSelection;
import app.camera.settings.PreferenceChangeHandler;
import app.camera.settings.SettingsFragment;
import app.camera.settings.VideoPreferenceFragment;
import app.common.DeviceHolder;
import app.databinding.FragmentScopeBinding;
import app.listeners.MainSettingsFragment;
import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import app.usb.VideoStreamReader;
import app.util.device.CameraUtils;
import pl.seltavan.MainActivity;
import pl.seltavan.OverlayFragment;
import pl.seltavan.R;
import pl.seltavan.config.prefs.AudioMixerPreference;
import pl.seltavan.config.prefs.AudioMixerPreference.RmsListener;
import pl.seltavan.config.prefs.FPSPreference;
import pl.seltavan.config.prefs.FormatListPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.tv.TvAudioConfigureFragment;
import scope.ScopeFragment;
import scope.WaveformSettingAction;
import scope.WaveformSpinnerListener;

public final class ConfigureAction implements ServiceBinderFragment.ServiceCallback {
    public final int action;
    public final Object target;

    public ConfigureAction(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void deliver(Object obj) {
        switch (this.action) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int flag = MainActivity.DEFAULT_FLAG;
                serviceApi.setAudioListener(activity.helper);
                break;
            }
            case 1: {
                OverlayFragment fragment = (OverlayFragment) this.target;
                UsbServiceApi api = (UsbServiceApi) obj;
                int state = OverlayFragment.DEFAULT_STATE;
                api.addListener(fragment);
                break;
            }
            case 2: {
                SettingsFragment fragment = (SettingsFragment) this.target;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int defaultIndex = SettingsFragment.DEFAULT_INDEX;
                // getDevices is walked as a raw Iterable and each item is cast to UsbDevice, so an
                // item of any other type throws ClassCastException.
                Iterable devices = serviceApi.getDevices();
                DeviceHolder<VideoDevice> videoDevices = serviceApi.getVideoDevices();
                Preference usbDevicesPreference = fragment.findPreference("usb_devices");
                // A screen without the usb_devices preference fails here with
                // NullPointerException, not later at the cast.
                Objects.requireNonNull(usbDevicesPreference);
                PreferenceGroup preferenceGroup = (PreferenceGroup) usbDevicesPreference;
                int index = 0;
                // Reuse the existing entry at each index, or add a new screen past the end.
                for (Object item : devices) {
                    int next = index + 1;
                    UsbDevice usbDevice = (UsbDevice) item;
                    Preference devicePreference;
                    // The count is read live and grows as new screens are added: with an empty
                    // group and two devices, index 0 meets count 0 and index 1 meets count 1, so
                    // both get fresh screens.
                    if (index == preferenceGroup.getPreferenceCount()) {
                        PreferenceScreen screen = fragment.getPreferenceManager().createPreferenceScreen(fragment.requireContext());
                        devicePreference = screen;
                        // g0() runs only on newly created screens, before updatePreference fills
                        // them in.
                        screen.g0();
                    } else {
                        devicePreference = preferenceGroup.getPreference(index);
                    }
                    // updatePreference gets the video-device holder too, and runs for reused and
                    // new entries alike; addPreference follows for both.
                    fragment.updatePreference(devicePreference, usbDevice, videoDevices);
                    preferenceGroup.addPreference(devicePreference);
                    index = next;
                }
                break;
            }
            case 3: {
                VideoPreferenceFragment fragment = (VideoPreferenceFragment) this.target;
                UsbServiceApi serviceApi = (UsbServiceApi) obj;
                int defaultValue = VideoPreferenceFragment.defaultValue;
                Context context = fragment.getContext();
                // Setup needs an attached context and at least one video device;
                // Fragment.getContext() returns null once the fragment is detached.
                if (context != null && !serviceApi.getVideoDevices().isEmpty()) {
                    VideoDevice videoDevice = (VideoDevice) serviceApi.getVideoDevices().get();
                    // Per-camera preferences are keyed by the first video device's vendor and
                    // product IDs.
                    CameraPreferences cameraPreferences = new CameraPreferences(videoDevice.getVendorId(), videoDevice.getProductId());
                    // The fragment is added as a device listener only on this path, never on the
                    // dismiss path below.
                    serviceApi.addDeviceListener(fragment);
                    Activity activity = fragment.requireActivity();
                    UsbDevice usbDevice = videoDevice.usbDevice;
                    activity.setTitle(CameraUtils.describeUsbDevice(usbDevice, context));
                    // CameraPreferences is assigned to the preference manager's d field before
                    // device_preferences is inflated, so it is already in place when that screen
                    // is built.
                    fragment.getPreferenceManager().d = cameraPreferences;
                    fragment.addPreferencesFromResource(R.xml.device_preferences);
                    FormatDesc[] formats = videoDevice.getFormats();
                    // The format settings are only set up when the device reports formats.
                    if (formats.length != 0) {
                        // pref_format, pref_resolution, pref_mjpeg_decoder_type and
                        // pref_mjpeg_decoder_quality are required and throw NullPointerException
                        // when absent. pref_fps, pref_mjpeg_options and pref_device_caps are
                        // optional and are skipped when null.
                        Preference formatPreference = fragment.findPreference("pref_format");
                        Objects.requireNonNull(formatPreference);
                        FormatListPreference formatListPreference = (FormatListPreference) formatPreference;
                        Preference resolutionPreference = fragment.findPreference("pref_resolution");
                        Objects.requireNonNull(resolutionPreference);
                        FrameListPreference frameListPreference = (FrameListPreference) resolutionPreference;
                        FPSPreference fpsPreference = (FPSPreference) fragment.findPreference("pref_fps");
                        formatListPreference.setFormats(formats);
                        // The frame list gets the same formats array, and y() runs before
                        // getSelectedFrame is read.
                        frameListPreference.formats = formats;
                        frameListPreference.y();
                        FormatFrameSelection selectedFrame = frameListPreference.getSelectedFrame();
                        // Without a selected frame, neither the FPS entries nor the MJPEG options
                        // are set.
                        if (selectedFrame != null) {
                            if (fpsPreference != null) {
                                // FPS entries are the selected frame's intervals converted by
                                // w8.c_2.L, with that frame's default interval as the second
                                // argument.
                                fpsPreference.setEntries(w8.c_2.L(selectedFrame.frame.getIntervals$nExtCamera_1_79_daydreamRelease()), selectedFrame.frame.getDefaultFrameInterval$nExtCamera_1_79_daydreamRelease());
                            }
                            Preference mjpegOptions = (PreferenceCategory) fragment.findPreference("pref_mjpeg_options");
                            if (mjpegOptions != null) {
                                mjpegOptions.V(fragment.isMjpegSupported(selectedFrame));
                            }
                        }
                        Preference decoderTypePreference = fragment.findPreference("pref_mjpeg_decoder_type");
                        Objects.requireNonNull(decoderTypePreference);
                        ListPreference listPreference = (ListPreference) decoderTypePreference;
                        Preference decoderQualityPreference = fragment.findPreference("pref_mjpeg_decoder_quality");
                        Objects.requireNonNull(decoderQualityPreference);
                        listPreference.e = new PreferenceChangeHandler(decoderQualityPreference, 2);
                        // The quality preference's P flag is true only when the decoder type's g0
                        // is "SW"; calling equals on the literal makes a null g0 give false
                        // instead of throwing.
                        decoderQualityPreference.P("SW".equals(listPreference.g0));
                        // Each emission of the camera preferences' changeSubject, routed through
                        // j(t7.b_2.a()), goes to a FormatTask built over the same formats, frame
                        // list, FPS preference and fragment; the observer is kept in
                        // fragment.disposables.
                        u7.i_2 changes = cameraPreferences.changeSubject.j(t7.b_2.a());
                        FormatTask formatTask = new FormatTask(formats, frameListPreference, fpsPreference, fragment);
                        y7.a_2.g_2 errorHandler = y7.a_2.e;
                        a8.j_2 observer = new a8.j_2<>(formatTask, errorHandler);
                        changes.d(observer);
                        v7.b_2 compositeDisposable = fragment.disposables;
                        compositeDisposable.a(observer);
                        Preference deviceCapsPreference = fragment.findPreference("pref_device_caps");
                        if (deviceCapsPreference != null) {
                            // Device capabilities follow the debug-frames setting, read from
                            // prefsHelperHolder's value cast to AppSettings.
                            deviceCapsPreference.V(((AppSettings) fragment.prefsHelperHolder.getValue()).isDebugFramesEnabled());
                        }
                    }
                } else if (fragment.isAdded() && !fragment.isStateSaved()) {
                    fragment.getParentFragmentManager().W();
                }
                break;
            }
            case 4:
                TvAudioConfigureFragment.unregisterUsbListener((TvAudioConfigureFragment) this.target, (UsbServiceApi) obj);
                break;
            case 5: {
                MainSettingsFragment fragment = (MainSettingsFragment) this.target;
                UsbServiceApi api = (UsbServiceApi) obj;
                int defaultValue = MainSettingsFragment.DEFAULT_VALUE;
                // This is the same level wiring as the SettingsFragment case of ApiAction, but
                // through a FloatArrayConsumer in mode 4, stored in usbSubscriptions, and with no
                // loopback start.
                api.addDeviceListener(fragment);
                AudioMixerPreference audioMixerPreference = (AudioMixerPreference) fragment.findPreference("audio_mixer");
                if (audioMixerPreference != null) {
                    u7.i_2 levels = api.getAudioController().getRmsLevels();
                    RmsListener rmsListener = audioMixerPreference.rmsListener;
                    FloatArrayConsumer floatArrayConsumer = new FloatArrayConsumer(rmsListener, 4);
                    y7.a_2.g_2 errorHandler = y7.a_2.e;
                    a8.j_2 observer = new a8.j_2<>(floatArrayConsumer, errorHandler);
                    levels.d(observer);
                    v7.b_2 compositeDisposable = fragment.usbSubscriptions;
                    compositeDisposable.a(observer);
                }
                break;
            }
            default: {
                ScopeFragment fragment = (ScopeFragment) this.target;
                UsbServiceApi api = (UsbServiceApi) obj;
                int state = ScopeFragment.INITIAL_STATE;
                // The scope's TextureView is bound to the service's stream reader with a
                // WaveformSettingAction for the fragment, and spinner selections go to a
                // WaveformSpinnerListener that holds the service API.
                VideoStreamReader videoStreamReader = api.getVideoStreamReader();
                FragmentScopeBinding binding = fragment.binding;
                TextureView textureView = binding.textureView;
                videoStreamReader.bindTextureView(textureView, new WaveformSettingAction(fragment));
                fragment.binding.spinner.setOnItemSelectedListener(new WaveformSpinnerListener(fragment, api));
                break;
            }
        }
    }
}
