/*
 * Service callback whose action is fixed by the constructor used: actionType 0 asks a
 * UsbCameraActivity to request permission for a USB device, 1 and 3 handle a shutter press on the
 * phone and TV overlays, and 2 fills a leanback settings screen from the connected video device.
 * The target and owner fields hold differently typed objects per action, and accept casts them
 * back by actionType; each constructor sets all three final fields together, so the casts match
 * the pairing.
 */
package app.overlay.ui;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.View;
import android.widget.CompoundButton;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.camera.settings.AppPreferences;
import app.camera.settings.MjpegQualityChangeListener;
import app.camera.settings.VideoConfigPreferences;
import app.camera.settings.VideoMode;
import app.databinding.TvOverlayBinding;
import app.transport.PayloadMapper;
import app.transport.RecordingCallback;
import app.tv.settings.FormatSelectAction;
import app.tv.settings.RootLeanbackSettings;
import app.utils.MiscUtilsKt;
import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import app.viewbinding.ControlsBinding;
import pl.seltavan.OverlayFragment;
import pl.seltavan.R;
import pl.seltavan.config.prefs.FPSPreference;
import pl.seltavan.config.prefs.FormatListPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.ColorFormat;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.visuals.RecMode;
import pl.seltavan.visuals.RecModeButton;
import pl.seltavan.visuals.ShutterButton;

public final class ViewActionListener implements ServiceBindingFragment.ServiceCallback {
    /**
     * Ranges over 0 to 3; it selects the branch in accept and decides which types target and owner
     * hold.
     */
    public final int actionType;
    public final Object target;
    public final Object owner;

    public ViewActionListener(View target, OverlayFragment owner) {
        this.actionType = 1;
        this.target = target;
        this.owner = owner;
    }

    public ViewActionListener(View target, TVOverlayFragment owner) {
        this.actionType = 3;
        this.target = target;
        this.owner = owner;
    }

    public ViewActionListener(RootLeanbackSettings target, String owner) {
        this.actionType = 2;
        this.target = target;
        this.owner = owner;
    }

    public ViewActionListener(UsbCameraActivity target, UsbDevice owner) {
        this.actionType = 0;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.actionType;
        RecMode recMode = RecMode.STILL;
        // Stays null unless mode 1 finds a controls binding, so a missing binding skips the
        // setEnabled call.
        CompoundButton compoundButton = null;
        switch (i) {
            case 0: {
                UsbCameraActivity usbCameraActivity = (UsbCameraActivity) this.target;
                UsbDevice usbDevice = (UsbDevice) this.owner;
                ServiceApi api = (ServiceApi) obj;
                v3.f_2.f(usbCameraActivity, "this$0");
                v3.f_2.f(api, "serviceApi");
                usbCameraActivity.requestUsbPermission(api, usbDevice);
                return;
            }
            case 1: {
                View view = (View) this.target;
                OverlayFragment overlayFragment = (OverlayFragment) this.owner;
                ServiceApi api = (ServiceApi) obj;
                int defaultIndex = OverlayFragment.DEFAULT_INDEX;
                v3.f_2.f(view, "$view");
                v3.f_2.f(overlayFragment, "this$0");
                v3.f_2.f(api, "serviceApi");
                // Nothing happens while the service is not connected. In still mode a capture is
                // started into the fragment's output URI; otherwise the press toggles video
                // recording, stopping a running one or starting a new one.
                if (api.isConnected()) {
                    if (((ShutterButton) view).getRecMode() == recMode) {
                        // recordTo's observable is subscribed with an observer combining
                        // PayloadMapper.EIGHTEEN and a RecordingCallback for this api and
                        // fragment, and that observer is then added to the fragment's disposables.
                        e7.p_2 observable = api.recordTo(overlayFragment.outputUri);
                        PayloadMapper mapper = PayloadMapper.EIGHTEEN;
                        RecordingCallback recordingCallback = new RecordingCallback(api, overlayFragment);
                        l7.e_2 observer = new l7.e_2<>(mapper, recordingCallback);
                        observable.c(observer);
                        g7.b_2 disposables = overlayFragment.disposables;
                        v3.f_2.g(disposables, "compositeDisposable");
                        disposables.b(observer);
                    } else if (api.isRecording()) {
                        api.stopRecording();
                    } else {
                        api.startRecording();
                        // After a recording starts, the rec-mode button is disabled when the
                        // controls binding exists; without that binding the button is left alone.
                        ControlsBinding controlsBinding = overlayFragment.controlsBinding;
                        if (controlsBinding != null) {
                            compoundButton = (RecModeButton) controlsBinding.recModeButton;
                        }
                        if (compoundButton != null) {
                            compoundButton.setEnabled(false);
                        }
                    }
                }
                return;
            }
            case 2: {
                final RootLeanbackSettings rootLeanbackSettings = (RootLeanbackSettings) this.target;
                String rootKey = (String) this.owner;
                ServiceApi api2 = (ServiceApi) obj;
                int defaultIndex = RootLeanbackSettings.DEFAULT_INDEX;
                v3.f_2.f(rootLeanbackSettings, "this$0");
                v3.f_2.f(api2, "serviceApi");
                Context context = rootLeanbackSettings.y();
                // The screen is built only when a context exists and deviceHolder.b() is false;
                // otherwise the else branch passes i0.a(context) to K0 and calls
                // reconnectIfNeeded, with context possibly null there.
                if (context != null && !api2.getDeviceHolder().b()) {
                    final VideoDevice videoDevice = (VideoDevice) api2.getDeviceHolder().a();
                    // The preference store is built from the held device's vendor and product ids
                    // and assigned to i0.d before L0 is called with the TV device preferences
                    // resource and rootKey; the settings object is also attached to the api as a
                    // listener.
                    VideoConfigPreferences videoConfigPreferences = new VideoConfigPreferences(videoDevice.getVendorId(), videoDevice.getProductId());
                    api2.attachListener(rootLeanbackSettings);
                    rootLeanbackSettings.i0.d = videoConfigPreferences;
                    rootLeanbackSettings.L0(R.xml.tv_device_preferences, rootKey);
                    Preference preference = rootLeanbackSettings.i0.i;
                    UsbDevice usbDevice = videoDevice.usbDevice;
                    v3.f_2.e(usbDevice, "videoDevice.usbDevice");
                    preference.U(MiscUtilsKt.describeUsbDevice(usbDevice, context));
                    FormatDesc[] formats = videoDevice.getFormats();
                    v3.f_2.e(formats, "formats");
                    // A device with an empty formats array gets none of the format, resolution,
                    // fps or MJPEG wiring below.
                    if (formats.length != 0) {
                        Preference findPreference = rootLeanbackSettings.f("pref_format");
                        v3.f_2.d(findPreference);
                        FormatListPreference formatListPreference = (FormatListPreference) findPreference;
                        // pref_format and pref_resolution are each passed to v3.f_2.d before the
                        // cast, while pref_fps may be missing and is null-checked before use.
                        findPreference = rootLeanbackSettings.f("pref_resolution");
                        v3.f_2.d(findPreference);
                        FrameListPreference frameListPreference = (FrameListPreference) findPreference;
                        FPSPreference fpsPreference = (FPSPreference) rootLeanbackSettings.f("pref_fps");
                        // Both lists receive the same formats array; y() runs on the frame list
                        // after its formats field is set and before getSelectedFrame reads the
                        // selection.
                        formatListPreference.setFormats(formats);
                        frameListPreference.formats = formats;
                        frameListPreference.y();
                        VideoMode videoMode2 = frameListPreference.getSelectedFrame();
                        // With no selected frame, the fps entries and the MJPEG options category
                        // are left untouched.
                        if (videoMode2 != null) {
                            if (fpsPreference != null) {
                                // The fps entries come from the selected frame's intervals passed
                                // through f8.b_2.I, with the frame's default interval as the
                                // second argument.
                                fpsPreference.setEntries(f8.b_2.I(videoMode2.frame.getIntervals$nExtCamera_1_56_daydreamRelease()), videoMode2.frame.getDefaultFrameInterval$nExtCamera_1_56_daydreamRelease());
                            }
                            Preference findPreference2 = rootLeanbackSettings.f("pref_mjpeg_options");
                            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference2;
                            if (preferenceCategory != null) {
                                // V receives true only when debug frames are on in the app
                                // preferences and the selected format's color format equals
                                // ColorFormat.MJPEG's value; debug frames on with a non-MJPEG
                                // format gives false.
                                preferenceCategory.V(((AppPreferences) rootLeanbackSettings.prefs.getValue()).isDebugFrames() && v3.f_2.b(videoMode2.format.getColorFormat(), ColorFormat.MJPEG.value));
                            }
                        }
                        findPreference = rootLeanbackSettings.f("pref_mjpeg_decoder_type");
                        v3.f_2.d(findPreference);
                        ListPreference listPreference = (ListPreference) findPreference;
                        Preference findPreference3 = rootLeanbackSettings.f("pref_mjpeg_decoder_quality");
                        v3.f_2.d(findPreference3);
                        // The decoder type list gets a MjpegQualityChangeListener bound to the
                        // quality preference, and Q receives whether the list's current h0 value
                        // equals "SW".
                        listPreference.e = new MjpegQualityChangeListener(findPreference3, 1);
                        findPreference3.Q(v3.f_2.b("SW", listPreference.h0));
                        // Emissions of videoConfigPreferences.changes, delivered through
                        // f7.a_2.a(), go to a FormatSelectAction holding the formats, both list
                        // preferences, the possibly null fps preference, this settings object, the
                        // api, the device and the context.
                        videoConfigPreferences.changes.f(f7.a_2.a())
                                .g(new FormatSelectAction(formats, frameListPreference, fpsPreference, rootLeanbackSettings, api2, videoDevice, context), j7.a_2.e,
                                        j7.a_2.c, j7.a_2.d);
                    }
                } else {
                    rootLeanbackSettings.K0(rootLeanbackSettings.i0.a(context));
                    rootLeanbackSettings.reconnectIfNeeded();
                }
                return;
            }
            default: {
                View view = (View) this.target;
                TVOverlayFragment tvOverlayFragment = (TVOverlayFragment) this.owner;
                ServiceApi api = (ServiceApi) obj;
                int defaultIndex = TVOverlayFragment.DEFAULT_INDEX;
                v3.f_2.f(view, "$view");
                v3.f_2.f(tvOverlayFragment, "this$0");
                v3.f_2.f(api, "serviceApi");
                // Same decision as mode 1 for the TV overlay, except that a still capture calls
                // recordTo$default with no URI and no subscription, and a missing binding after
                // starting a recording ends in v3.f_2.l and a thrown exception rather than being
                // skipped.
                if (api.isConnected()) {
                    if (((ShutterButton) view).getRecMode() == recMode) {
                        ServiceApi.DefaultImpls.recordTo$default(api, null, 1, null);
                        return;
                    } else if (api.isRecording()) {
                        api.stopRecording();
                        return;
                    } else {
                        api.startRecording();
                        TvOverlayBinding binding = tvOverlayFragment.binding;
                        if (binding != null) {
                            binding.recModeButton.setEnabled(false);
                            return;
                        } else {
                            v3.f_2.l("binding");
                            throw null;
                        }
                    }
                }
                return;
            }
        }
    }
}
