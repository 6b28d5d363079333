/*
 * Bundles many unrelated callbacks into one class: each instance pairs a captured object with an
 * integer kind, and a(), b(), c() and j() switch on that kind to decide how to cast the captured
 * object and the incoming argument. The caller must build the instance with the kind that matches
 * the interface method it will invoke. A mismatched kind lands in another branch, and that
 * branch's casts throw ClassCastException when the objects are of other types. The d(), e(), f()
 * and g() methods ignore kind and always use target in one fixed way.
 */
package j2;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import app.camera.settings.AppSettings;
import app.capture.CaptureCancellable;
import app.capture.ImageAvailableHandler;
import app.capture.ThumbnailOutputTarget;
import app.log.Logger2;
import app.lut.LutAdapter;
import app.lut.MetaLut;
import app.listeners.MainSettingsFragment;
import app.ui.binding.BottomBarViews;
import app.usb.UsbServiceApi;
import app.usb.VideoStreamReader;
import app.util.Bits;
import tuning.PlaceholderTuning;
import app.camera.settings.DeviceConfig;

import g5.a0_2;
import g5.m0_2;
import g5.o0_2;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import pl.seltavan.config.UVCCapabilitiesFragment;
import pl.seltavan.config.prefs.AspectRatioListPreference;
import pl.seltavan.config.prefs.AudioSourcePreference;
import pl.seltavan.config.prefs.RelativePathPreference;
import pl.seltavan.config.prefs.SingleChoicePreference;
import pl.seltavan.jni.CameraTerminal;
import pl.seltavan.jni.ControlChangeListener;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.tv.TvAudioConfigureFragment;
import pl.seltavan.usb.UsbService;
import pl.seltavan.visuals.AdjustSlider;

// Shared callback implementation: `kind` selects the behaviour, `target` is the captured object.
public final class ActionHandler implements s_2.a_2, f5.b_2, f3.a_2,
                                            w7.f_2, w7.e_2, Preference.g_2,
                                            u7.s_2, Preference.e_2,
                                            androidx.activity.result.b_2 {
    /**
     * Selects the branch in a(), b(), c() and j(). An unmatched value falls to each method's
     * default branch.
     */
    public final int kind;
    /**
     * Object the chosen branch casts and acts on. Its type depends on kind and on which method is
     * called.
     */
    public final Object target;

    public ActionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public Object a(Object o) {
        switch (kind) {
            // Groups rows by the event id in column 0 and adds a (column 1, column 2) pair to that
            // id's set, creating the set the first time an id is seen. For example, rows (7,k,a),
            // (7,m,b) and (9,k,c) give id 7 two pairs and id 9 one pair. The cursor is read to its
            // end but not closed here.
            case 0: {  // collect the (key, value) metadata rows of each event id
                Map<Long, Set<s_2.b_2>> payloads = (Map) target;
                Cursor c = (Cursor) o;
                while (c.moveToNext()) {
                    long eventId = c.getLong(0);
                    Set<s_2.b_2> bytes = payloads.get(eventId);
                    if (bytes == null) {
                        bytes = new HashSet<>();
                        payloads.put(eventId, bytes);
                    }
                    bytes.add(new s_2.b_2(c.getString(1), c.getString(2)));
                }
                return null;
            }

            // The throwable is ignored. The caller receives Bits.defaultConfig for the captured
            // device instead of an error.
            case 4: {  // fallback result when reading the current config fails
                VideoDevice device = (VideoDevice) target;
                Throwable t = (Throwable) o;
                ga.u_2.k(device, "$this_getCurrentConfig");
                return Bits.defaultConfig(device);
            }

            // Flips the tuning's mode bits in config.profile. If Bits.hasFlag is true for profile
            // 0b0110 and mode 0b0010, the profile becomes 0b0100. If it is false for mode 0b1000,
            // the profile becomes 0b1110. The same config object is mutated and returned.
            default: {  // toggle the tuning's mode bit in the config profile
                PlaceholderTuning adapter = (PlaceholderTuning) target;
                DeviceConfig config = (DeviceConfig) o;
                ga.u_2.k(adapter, "this$0");
                if (Bits.hasFlag(config.profile, adapter.mode)) {
                    config.profile &= ~adapter.mode;
                } else {
                    config.profile |= adapter.mode;
                }
                return config;
            }
        }
    }

    @Override public Object b(f3.g_2 task) {
        switch (kind) {
            // Returns true only when task.m() is true, after the report from task.j() has been
            // processed and its file deleted. Otherwise it logs task.i() as a warning and returns
            // false.
            case 2: {
                m0_2 reporter = (m0_2) target;
                Objects.requireNonNull(reporter);
                boolean z = false;
                if (task.m()) {
                    a0_2 report = (a0_2) task.j();
                    report.c();
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    File reportFile = report.b();
                    // A failed delete only logs a warning, and z still becomes true below. The
                    // result therefore reflects the task outcome, not whether the file was
                    // removed.
                    if (reportFile.delete()) {
                        reportFile.getPath();
                        Log.isLoggable("FirebaseCrashlytics", 3);
                    } else {
                        Log.w("FirebaseCrashlytics", android.support.v4.media.b_2.c("Crashlytics could not delete report file: ").append(reportFile.getPath()).toString(), null);
                    }
                    z = true;
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.i());
                }
                return z;
            }
            // Copies the task outcome into the completion source. When task.m() is true, task.j()
            // goes to b; otherwise the exception from task.i() goes to a, and requireNonNull
            // throws NullPointerException if that exception is null. Always returns null.
            default: {  // forward the task's result or exception to the completion source
                f3.h_2 taskCompletionSource = (f3.h_2) target;
                ExecutorService executorService = o0_2.a;
                if (task.m()) {
                    taskCompletionSource.b(task.j());
                } else {
                    Exception i = task.i();
                    Objects.requireNonNull(i);
                    taskCompletionSource.a(i);
                }
                return null;
            }
        }
    }

    @Override public void c(Object o) {
        switch (kind) {
            // Sets released on the service's stream reader. If the reader field is null, ga.u_2.w
            // is called with the field name and then throw null raises NullPointerException.
            default: {  // mark the video stream reader as released
                UsbService service = (UsbService) target;
                v7.c_2 disposable = (v7.c_2) o;
                int flags = UsbService.LocalBinder.flags;
                ga.u_2.k(service, "this$0");
                VideoStreamReader videoStreamReader = service.videoStreamReader;
                if (videoStreamReader != null) {
                    videoStreamReader.released = true;
                } else {
                    ga.u_2.w("videoStreamReader");
                    throw null;
                }
            }
            // The default label comes first in this switch, so without this break its body would
            // fall through into case 5.
            break;

        // Reads the camera terminal's control bitmask, which stays 0 when the device has no
        // terminal. A zero mask hides the whole controls view (8 is View.GONE). Otherwise, each
        // mapped control whose bits overlap the mask activates its view; for example, mask 0b101
        // activates the views for keys 0b001 and 0b100.
        case 5: {  // mark the UVC controls supported by the device
                UVCCapabilitiesFragment cap = (UVCCapabilitiesFragment) target;
                VideoDevice device = (VideoDevice) o;
                Map<Integer, Integer> controlToResMap = UVCCapabilitiesFragment.cameraTerminalControls;
                ga.u_2.k(cap, "this$0");
                int controls = 0;
                CameraTerminal camTerm = device.cameraTerminal;
                if (camTerm != null) {
                    controls = camTerm.getBmControls();
                }
                if (controls == 0) {
                    BottomBarViews binding = cap.binding;
                    if (binding != null) {
                        binding.controls.setVisibility(8);
                    } else {
                        ga.u_2.w("binding");
                        throw null;
                    }
                } else {
                    for (Map.Entry<Integer, Integer> entry : UVCCapabilitiesFragment.cameraTerminalControls.entrySet()) {
                        int control = entry.getKey().intValue();
                        int resId = entry.getValue().intValue();
                        if ((control & controls) != 0) {
                            BottomBarViews binding2 = cap.binding;
                            if (binding2 != null) {
                                // findViewById returns null when resId is absent from the
                                // binding's layout, and setActivated would then throw.
                                View view = binding2.root.findViewById(resId);
                                view.setActivated(true);
                            } else {
                                ga.u_2.w("binding");
                                throw null;
                            }
                        }
                    }
                }
                // Processing-unit controls are checked the same way whether or not the terminal
                // mask was zero.
                int controls2 = device.getProcessingControlMask();
                for (Map.Entry<Integer, Integer> entry2 : UVCCapabilitiesFragment.processingUnitControls.entrySet()) {
                    int control2 = entry2.getKey().intValue();
                    int resId2 = entry2.getValue().intValue();
                    if ((control2 & controls2) != 0) {
                        BottomBarViews binding3 = cap.binding;
                        if (binding3 != null) {
                            View view2 = binding3.root.findViewById(resId2);
                            view2.setActivated(true);
                        } else {
                            ga.u_2.w("binding");
                            throw null;
                        }
                    }
                }
            }
            break;

        // Appends every element of the list through ArrayAdapter.addAll and keeps the existing
        // entries.
        case 6: {  // add the loaded items to the adapter
                ArrayAdapter arrayAdapter = (AspectRatioListPreference.AspectRatioAdapter) target;
                List list = (List) o;
                ga.u_2.k(arrayAdapter, "$adapter");
                arrayAdapter.addAll(list);
            }
            break;

        // Dispatches on the enum ordinal, so reordering ControlChangeType's constants changes
        // which branch runs. Ordinal 0 sets the slider value. Ordinal 3 rebuilds the ranges with
        // value in place of component a, and ordinal 4 does so in place of component b; both keep
        // component c. Every other type only logs a warning.
        case 12: {  // apply a control change event to the slider
                AdjustSlider adjustSlider = (AdjustSlider) target;
                v8.e_2 pair = (v8.e_2) o;
                ga.u_2.k(adjustSlider, "$adjustSlider");
                ControlChangeListener.ControlChangeType type = (ControlChangeListener.ControlChangeType) pair.a;
                // Narrows to short, so an out-of-range number wraps; for example, 70000 becomes
                // 4464.
                short value = ((Number) pair.b).shortValue();
                switch (type.ordinal()) {
                    case 0:
                        adjustSlider.setValue(value);
                        break;
                    case 3:
                        adjustSlider.setValueRanges(d4.e_2.E(new i9.c_2(value, adjustSlider.getValueRanges().b), adjustSlider.getValueRanges().c));
                        break;
                    case 4:
                        adjustSlider.setValueRanges(d4.e_2.E(new i9.c_2(adjustSlider.getValueRanges().a, value), adjustSlider.getValueRanges().c));
                        break;
                    default:
                        Logger2.instance.warn("Unsupported change control event: " + type + ' ' + ((int) value));
                        break;
                }
            }
            break;

        case 13: {  // store a LUT's progress and refresh its row
                LutAdapter adapter = (LutAdapter) target;
                v8.e_2 pair2 = (v8.e_2) o;
                ga.u_2.k(adapter, "$adapter");
                MetaLut metaLUT = (MetaLut) pair2.a;
                float progress = ((Number) pair2.b).floatValue();
                ga.u_2.k(metaLUT, "metaLUT");
                // indexOf uses equals and returns the first match, or -1 for a LUT that is not in
                // the catalog.
                int position = adapter.catalog.luts.indexOf(metaLUT);
                // Ignores -1, and also ignores any position beyond the progress array when the
                // catalog holds more LUTs than the array has slots.
                if (position >= 0 && position < adapter.progress.length) {
                    adapter.progress[position] = progress;
                    adapter.showProgress(position, progress);
                }
            }
            break;
        }
    }

    @Override public void d(u7.q_2 emitter) {
        // emit once the image reader delivers the next image
        ThumbnailOutputTarget thumbnailOutputTarget = (ThumbnailOutputTarget) target;
        int i = ThumbnailOutputTarget.defaultFlags;
        ga.u_2.k(thumbnailOutputTarget, "this$0");
        Logger2.instance.debug("subscribe to take photo");
        // Setting the listener replaces any listener set earlier on this reader, so only the
        // latest subscription receives images. Callbacks run on the target's handler.
        thumbnailOutputTarget.imageReader.setOnImageAvailableListener(new ImageAvailableHandler(thumbnailOutputTarget, emitter), thumbnailOutputTarget.handler);
        CaptureCancellable callback = new CaptureCancellable(thumbnailOutputTarget);
        // The cancellable for the same target is attached only after the listener is in place.
        x7.b_2.d((f8.b_2.a_2) emitter, new x7.a_2(callback));
    }

    @Override public void e(Object o) {
        // MainSettingsFragment pip listener
        MainSettingsFragment fragment = (MainSettingsFragment) target;
        androidx.activity.result.a_2 result = (androidx.activity.result.a_2) o;
        int i = MainSettingsFragment.DEFAULT_VALUE;
        ga.u_2.k(fragment, "this$0");
        AppSettings appSettings = new AppSettings(fragment.requireContext());
        // The switch is turned on only when both AppSettings checks pass. Otherwise the preference
        // is left as it is, and a missing preference is tolerated.
        if (appSettings.hasPipFeature() && appSettings.canUsePictureInPicture()) {
            TwoStatePreference androidPip = (SwitchPreference) fragment.findPreference("pref_picture_in_picture");
            if (androidPip != null) {
                androidPip.a0(true);
            }
        }
    }

    @Override public void g(f5.a_2 event) {
        c5.a_2 dispatcher = (c5.a_2) target;
        // Holding the dispatcher's lock keeps the type check, the recording into c and the
        // forwarding to b together against other code that locks the same dispatcher.
        synchronized (dispatcher) {
            // Events are recorded in c only while b is an f5.c_2. They are then passed to b in
            // every case.
            if (dispatcher.b instanceof f5.c_2) {
                dispatcher.c.add(event);
            }
            dispatcher.b.g(event);
        }
    }

    @Override public boolean f(Preference preference) {
        // Returns the fragment helper's boolean unchanged, using the captured service API.
        return TvAudioConfigureFragment.onAudioPreferenceClick((UsbServiceApi) target, preference);
    }

    @Override public CharSequence j(Preference preference) {
        // Kind 7 uses the audio-source summary, kind 8 the relative-path summary, and any other
        // kind the single-choice summary. The preference argument is cast to the same type as
        // target.
        switch (kind) {
            case 7:
                return AudioSourcePreference.describeDevice((AudioSourcePreference) target, (AudioSourcePreference) preference);
            case 8:
                return RelativePathPreference.summaryOf((RelativePathPreference) target, (RelativePathPreference) preference);
            default:
                return SingleChoicePreference.summaryOf((SingleChoicePreference) target, (SingleChoicePreference) preference);
        }
    }
}
