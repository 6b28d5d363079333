/*
 * Prepares the device settings screen once the video service is available. Kind 0 detaches the
 * fragment as a service listener. Any other kind checks for a context and a connected device and
 * attaches the fragment as a listener. It then builds VideoConfigPreferences from the device's
 * vendor and product id and wires the format, resolution, frame rate and MJPEG preferences to the
 * device's reported formats. Last, it subscribes a DeviceConfigObserver to the change stream of
 * those preferences; the observer gets the formats, the resolution and frame rate preferences, and
 * the fragment.
 */
package app.camera.settings;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.camera.config.DeviceConfigObserver;
import app.utils.MiscUtilsKt;
import app.videostream.ServiceApi;
import app.videostream.ServiceBindingFragment;
import kotlin.jvm.internal.Intrinsics;

import pl.seltavan.R;
import pl.seltavan.config.prefs.FPSPreference;
import pl.seltavan.config.prefs.FormatListPreference;
import pl.seltavan.config.prefs.FrameListPreference;
import pl.seltavan.jni.ColorFormat;
import pl.seltavan.jni.FormatDesc;
import pl.seltavan.jni.VideoDevice;

public final class DeviceSettingsCallback implements ServiceBindingFragment.ServiceCallback {
    public final int kind;
    public final SettingsFragment fragment;

    public DeviceSettingsCallback(SettingsFragment settingsFragment, int kind) {
        this.kind = kind;
        this.fragment = settingsFragment;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0: {
                SettingsFragment sf = this.fragment;
                ServiceApi serviceApi = (ServiceApi) obj;
                serviceApi.removeListener(sf);
                return;
            }
            default: {
                SettingsFragment sf = this.fragment;
                ServiceApi serviceApi = (ServiceApi) obj;
                Context ctx = sf.contextOrNull();
                // Without a context or a connected device nothing is built and no listener is
                // added; the fragment's reloadIfVisible is called instead.
                if (ctx == null || serviceApi.getDeviceOptional().isEmpty()) {
                    sf.reloadIfVisible();
                    return;
                }
                VideoDevice device = serviceApi.getDeviceOptional().get();
                // The device's vendor and product id are the same pair the dao uses as the key for
                // its stored config.
                VideoConfigPreferences prefs = new VideoConfigPreferences(device.getVendorId(), device.getProductId());
                serviceApi.addListener(sf);
                Activity activity = sf.r0();
                UsbDevice usbDevice = device.usbDevice;
                activity.setTitle(MiscUtilsKt.describeUsbDevice(usbDevice, ctx));
                sf.i0.d = prefs;
                sf.G0(R.xml.device_preferences);
                FormatDesc[] formats = device.getFormats();
                // For a device that reports no formats, all of the preference wiring below is
                // skipped and no observer is subscribed.
                if (formats.length != 0) {
                    Preference pref = sf.f("pref_format");
                    // The format, resolution, decoder type and quality preferences must exist in
                    // the loaded layout, or checkNotNull throws. The fps preference and the MJPEG
                    // options category may be absent and are skipped when null.
                    Intrinsics.checkNotNull(pref);
                    FormatListPreference formatListPreference = (FormatListPreference) pref;
                    Preference pref2 = sf.f("pref_resolution");
                    Intrinsics.checkNotNull(pref2);
                    FrameListPreference frameListPreference = (FrameListPreference) pref2;
                    FPSPreference fpsPreference = (FPSPreference) sf.f("pref_fps");
                    formatListPreference.setFormats(formats);
                    frameListPreference.formats = formats;
                    // formats is set before y() and getSelectedFrame. If no frame is selected,
                    // both the fps entries and the MJPEG category step are skipped.
                    frameListPreference.y();
                    VideoMode mode = frameListPreference.getSelectedFrame();
                    if (mode != null) {
                        if (fpsPreference != null) {
                            fpsPreference.setEntries(f8.b_2.I(mode.frame.getIntervals$nExtCamera_1_56_daydreamRelease()),
                                    mode.frame.getDefaultFrameInterval$nExtCamera_1_56_daydreamRelease());
                        }
                        Preference mjpegOptions = (PreferenceCategory) sf.f("pref_mjpeg_options");
                        if (mjpegOptions != null) {
                            // The flag is true only when debug frames are on and the selected
                            // format's color format is MJPEG; an MJPEG format with debug frames
                            // off gives false.
                            mjpegOptions.V((((AppPreferences) sf.streamProvider.getValue()).isDebugFrames()
                                    && Intrinsics.areEqual(mode.format.getColorFormat(), ColorFormat.MJPEG.INSTANCE)));
                        }
                    }
                    Preference mjpegDecoderTypePref = sf.f("pref_mjpeg_decoder_type");
                    Intrinsics.checkNotNull(mjpegDecoderTypePref);
                    ListPreference mjpegDecoderTypeListPreference = (ListPreference) mjpegDecoderTypePref;
                    Preference mjpegQualityPreference = sf.f("pref_mjpeg_decoder_quality");
                    Intrinsics.checkNotNull(mjpegQualityPreference);
                    mjpegDecoderTypeListPreference.e = new MjpegQualityChangeListener(mjpegQualityPreference, 0);
                    // Q receives the result of testing h0 against "SW", the same test
                    // MjpegQualityChangeListener applies to every later value.
                    mjpegQualityPreference.Q(Intrinsics.areEqual("SW", mjpegDecoderTypeListPreference.h0));
                    // fpsPreference may be null here, because it was looked up without a null
                    // check.
                    prefs.changes.f(f7.a_2.a()).g(new DeviceConfigObserver(formats, frameListPreference, fpsPreference, sf),
                            j7.a_2.e, j7.a_2.c, j7.a_2.d);
                }
                return;
            }
        }
    }
}
