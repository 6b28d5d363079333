/*
 * Packs many small callbacks into one class. The constructor stores a kind number, a receiver and
 * an argument, and each interface method casts receiver and argument to the types it expects.
 * Methods a and c switch on kind, while the others ignore it and assume one fixed pair of types.
 * The work covers reading stored events with their metadata, photo capture with a later stream
 * release, remote config fetch status, preference error display, LUT loading, device switching and
 * table change streams. A caller must pass a kind and objects that match the method that will be
 * invoked, or the casts fail.
 */
package app.bridge;

import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import binding.LutListBinding;

import c2.m_2;
import c2.q_2;

import camera.UsbCameraController;
import app.usb.VideoStreamReader;

import app.capture.StillCapture;
import app.capture.StoragePath;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;

import dialog.AspectRatioDialog;

import f3.g_2;

import g5.a0_2;

import ga.u_2;

import j2.j_2;
import j2.p_2;
import j2.s_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import list.SelectableAdapter;

import lut.CancellationSignalCancellable;
import lut.LoadedLut;
import lut.Lut;
import app.lut.LutAdapter;
import app.lut.LutStorage;

import pl.seltavan.config.AudioConfigureFragment;
import pl.seltavan.config.ConfigDatabase;
import pl.seltavan.config.ConfigurationViewModel;
import pl.seltavan.config.NoDeviceConfigException;
import pl.seltavan.config.prefs.AspectRatioListPreference;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.tuning.lut.LUTException;
import pl.seltavan.usb.UsbService;

import app.camera.settings.AspectRatio;
import settings.AspectRatioChoice;
import app.camera.settings.DeviceConfig;
import settings.RetryAudioConfig;
import app.camera.settings.SettingsFragment;

import u7.k_2;

import video.VideoStreamRenderer;

import w7.e_2;
import w7.f_2;

import z1.h_2;

/**
 * Shared callback object; {@link #kind} selects which behaviour each method runs.
 */
public final class MultiCallback implements k_2, k2.a_2.a_3, s_2.a_2, h_2, f3.a_2, e_2, Preference.OnPreferenceClickListener, f_2, w7.b_2, u7.s_2 {
    /**
     * Chooses the branch in a and c; any value not named in a switch falls through to that
     * switch's default branch.
     */
    public final int kind;
    /**
     * Receiver and argument are cast per branch, so one instance is only usable by the branch its
     * kind selects.
     */
    public final Object receiver;
    public final Object argument;

    @Override
    public final Object a(Object o1) {
        switch (kind) {
            // Kind 2: o1 is the database; the events of the context are read first, then all their
            // metadata rows in one further query.
            case 2:
                {
                    // Loads the events of a transport context and attaches their metadata.
                    s_2 store = (s_2) receiver;
                    q_2 transportContext = (q_2) argument;
                    SQLiteDatabase database = (SQLiteDatabase) o1;
                    ArrayList events = new ArrayList<>();
                    // When store.r finds no id, the event query is skipped and the list stays
                    // empty.
                    Long contextId = store.r(database, transportContext);
                    if (contextId != null) {
                        // The last query argument caps the row count with a value taken from the
                        // store, passed as a string.
                        s_2.G(database.query("events",
                                new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding",
                                "payload", "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null,
                                null, String.valueOf(store.d_3.c())), new j2.q_2(store, events, transportContext, 0));
                    }
                    HashMap metadata = new HashMap<>();
                    // Builds a comma separated id list, e.g. ids 3, 7 and 9 give "event_id IN
                    // (3,7,9)"; the comma is left out after the last id.
                    StringBuilder builder = new StringBuilder("event_id IN (");
                    for (int i = 0; i < events.size(); i++) {
                        builder.append(((j_2) events.get(i)).b());
                        if (i < events.size() - 1) {
                            builder.append(',');
                        }
                    }
                    StringBuilder selection = builder.append(')');
                    s_2.G(database.query("event_metadata", new String[]{"event_id", "name", "value"},
                            selection.toString(), null, null, null, null), new p_2(metadata, 0));
                    // Each event that has metadata is rebuilt with its entries added and replaced
                    // in place through iterator.set, which keeps list order; events without
                    // metadata stay as loaded.
                    ListIterator iterator = events.listIterator();
                    while (iterator.hasNext()) {
                        j_2 event = (j_2) iterator.next();
                        if (!metadata.containsKey(event.b())) {
                            continue;
                        }
                        m_2.a_2 eventBuilder = event.a().j();
                        for (s_2.b_2 entry : (Set<s_2.b_2>) metadata.get(event.b())) {
                            eventBuilder.b(entry.a, entry.b);
                        }
                        long eventId = event.b();
                        q_2 eventContext = event.c();
                        m_2 eventInternal = eventBuilder.c();
                        iterator.set(new j2.b_2(eventId, eventContext, eventInternal));
                    }
                    return events;
                }
            // Kind 8 wraps the chosen ratio in an AspectRatioChoice with the flag set to true
            // before handing it to the dialog's selection.
            case 8:
                {
                    AspectRatioDialog dialog = (AspectRatioDialog) receiver;
                    AspectRatio aspectRatio = (AspectRatio) argument;
                    return dialog.selection.a(new AspectRatioChoice(aspectRatio, true));
                }
            // Kind 10 handles a failure, and o1 is the error.
            case 10:
                {
                    VideoStreamReader reader = (VideoStreamRenderer) receiver;
                    DeviceConfig config = (DeviceConfig) argument;
                    Throwable error = (Throwable) o1;
                    // The listener is optional; the config is cleared and written back either way.
                    VideoStreamReader.ErrorListener listener = reader.errorListener;
                    if (listener != null) {
                        listener.onError(error);
                    }
                    // Dropping the active LUT and updating the stored config means the LUT that
                    // failed is no longer recorded as active.
                    config.activeLut = null;
                    ConfigDatabase.instance.deviceConfigDao().update(config);
                    return t1.a_2.b;
                }
            // Any other kind starts recording on the still's stream and returns a single that
            // stops that stream once it finishes.
            default:
                {
                    UsbService service = (UsbService) receiver;
                    StoragePath storagePath = (StoragePath) argument;
                    StillCapture still = (StillCapture) o1;
                    VideoStreamRenderer reader = service.videoStreamReader;
                    // Without a reader the method throws before any recording starts.
                    if (reader == null) {
                        u_2.w("videoStreamReader");
                        throw null;
                    }
                    VideoStreamReader.startRecording(reader, still.streamId, 2, null, 4, null);
                    u7.p_2 single = still.result();
                    Analytics analyticsHelper = Analytics.INSTANCE;
                    int width = still.width;
                    int height = still.height;
                    FirebaseAnalytics analytics = analyticsHelper.getFirebaseAnalytics();
                    Bundle bundle = new Bundle();
                    // The resolution is logged as width x height, e.g. 1920 and 1080 give
                    // "1920x1080".
                    String resolution = width + "x" + height;
                    bundle.putString("photo_res", resolution);
                    String relativePath = storagePath.relativePath;
                    bundle.putString("relative_path", relativePath);
                    analytics.logEvent("on_rec_photo", bundle);
                    // Only captures whose shouldNotify returns true get the extra success step
                    // built from p_2 with code 16.
                    if (still.shouldNotify()) {
                        p_2 onSuccess = new p_2(service, 16);
                        single = new f8.e_2<>(single, onSuccess);
                    }
                    // Releases the stream again once the capture has finished.
                    TaskRunnable release = new TaskRunnable(service, still, 1);
                    return new f8.d<>(single, release);
                }
        }
    }

    /**
     * Records the outcome of a completed fetch task in the handler's stored values and returns the
     * same task so it can be chained.
     */
    @Override
    public final Object b(g_2 task) {
        com.google.firebase.remoteconfig.internal.a_2 fetchHandler = (com.google.firebase.remoteconfig.internal.a_2) receiver;
        Date fetchTime = (Date) argument;
        // When task.m() holds, status -1 is stored along with the fetch time in milliseconds;
        // otherwise the exception picks the code: 2 for throttling, 1 for any other, and a null
        // exception writes nothing.
        if (task.m()) {
            com.google.firebase.remoteconfig.internal.b_2 g = fetchHandler.g;
            // Each write holds the lock g.b, so writers that share that lock do not interleave.
            synchronized (g.b) {
                g.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", fetchTime.getTime()).apply();
            }
        } else {
            Exception error = task.i();
            if (error != null) {
                if (error instanceof FirebaseRemoteConfigFetchThrottledException) {
                    com.google.firebase.remoteconfig.internal.b_2 g = fetchHandler.g;
                    synchronized (g.b) {
                        g.a.edit().putInt("last_fetch_status", 2).apply();
                    }
                } else {
                    com.google.firebase.remoteconfig.internal.b_2 g = fetchHandler.g;
                    synchronized (g.b) {
                        g.a.edit().putInt("last_fetch_status", 1).apply();
                    }
                }
            }
        }
        return task;
    }

    @Override
    public final void c(Object o1) {
        switch (kind) {
            // Kind 5 shows the error on the switch, with a retry action bound to the same
            // fragment.
            case 5:
                {
                    AudioConfigureFragment fragment = (AudioConfigureFragment) receiver;
                    SwitchPreference pref = (SwitchPreference) argument;
                    Throwable error = (Throwable) o1;
                    u_2.g(pref);
                    fragment.displayError(error, pref, new RetryAudioConfig(fragment));
                    return;
                }
            case 6:
                {
                    Preference preference = (Preference) receiver;
                    ConfigurationViewModel viewModel = (ConfigurationViewModel) argument;
                    Throwable error = (Throwable) o1;
                    // A missing device config also calls P(false) before its message is set; any
                    // other error only sets the USB device message.
                    if (error instanceof NoDeviceConfigException) {
                        preference.P(false);
                        preference.R(viewModel.k().getString(pl.seltavan.R.string.no_config_error));
                    } else {
                        preference.R(viewModel.k().getString(pl.seltavan.R.string.usb_device_error_msg));
                    }
                    return;
                }
            // Any other kind binds the given adapter to the aspect ratio preference, and o1 is not
            // used.
            default:
                {
                    AspectRatioListPreference preference = (AspectRatioListPreference) receiver;
                    AspectRatioListPreference.Adapter adapter = (AspectRatioListPreference.Adapter) argument;
                    preference.bindAdapter(adapter);
                    return;
                }
        }
    }

    /**
     * Loads a LUT for a single subscriber and gives the load a fresh CancellationSignal.
     */
    @Override
    public final void d(u7.q_2 emitter) {
        LutStorage storage = (LutStorage) receiver;
        Lut lut = (Lut) argument;
        CancellationSignal signal = new CancellationSignal();
        CancellationSignalCancellable cancellable = new CancellationSignalCancellable(signal);
        f8.b_2.a_2 singleEmitter = (f8.b_2.a_2) emitter;
        // The cancellable is attached to the emitter before the load begins, so it is in place for
        // the whole blocking load.
        x7.b_2.d(singleEmitter, new x7.a_2(cancellable));
        try {
            LoadedLut loaded = storage.load(lut, signal);
            ((f8.b_2.a_2) emitter).a(loaded);
        } catch (Exception e1) {
            // Any exception from load reaches the emitter as a LUTException carrying the LUT's
            // source and is not thrown to the caller.
            singleEmitter.b(new LUTException(e1, lut.source));
        }
    }

    /**
     * Switches to the clicked USB device and returns true only when open is called. Example: with
     * device A open, clicking A returns false and changes nothing, while clicking B closes A,
     * opens B and returns true. Without a controller it returns false.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment fragment = (SettingsFragment) receiver;
        UsbDevice device = (UsbDevice) argument;
        UsbCameraController controller = (UsbCameraController) fragment.getUsbServiceFragment().controller;
        boolean handled = false;
        if (controller != null) {
            t1.a_2<VideoDevice> openDevice = controller.getOpenDevice();
            if (openDevice.c()) {
                // The clicked device is already open.
                if (u_2.d(device, openDevice.a().usbDevice)) {
                    return handled;
                }
                controller.close();
            }
            u_2.g(device);
            controller.open(device);
            handled = true;
        }
        return handled;
    }

    /**
     * Passes each entry's Integer value and String key, together with INVALID_PAYLOD, to
     * uploader.i.n; other value or key types fail the casts. Always returns null.
     */
    @Override
    public final Object g() {
        i2.k_2 uploader = (i2.k_2) receiver;
        Map counts = (Map) argument;
        for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
            uploader.i.n(((Integer) entry.getValue()).intValue(), g2.c_2.a_2.INVALID_PAYLOD, (String) entry.getKey());
        }
        return null;
    }

    /**
     * Turns table changes into a stream: an observer for the given tables is registered, and the
     * emitter is given a disposable that removes it again through TaskRunnable kind 0.
     */
    @Override
    public final void h(u7.j_2 emitter) {
        String[] tables = (String[]) receiver;
        f1.u_2 database = (f1.u_2) argument;
        TableChangeObserver observer = new TableChangeObserver(tables, emitter);
        database.e.a(observer);
        TaskRunnable removeObserver = new TaskRunnable(database, observer, 0);
        v7.a_2 disposable = new v7.a_2(removeObserver);
        e8.d.a_2 flowableEmitter = (e8.d.a_2) emitter;
        x7.b_2.d(flowableEmitter, disposable);
        // The sentinel is sent once right away, so a subscriber gets a first value without waiting
        // for a change.
        flowableEmitter.c(CallableTasks.sentinel);
    }

    /**
     * A non-null exception goes to taskSource.a and the report is ignored; the report reaches
     * taskSource.b only when e1 is null.
     */
    @Override
    public final void i(Exception e1) {
        f3.h_2 taskSource = (f3.h_2) receiver;
        a0_2 report = (a0_2) argument;
        if (e1 != null) {
            taskSource.a(e1);
        } else {
            taskSource.b(report);
        }
    }

    /**
     * Selects and scrolls to the config's active LUT in the list. Example: list [A, B, C] with
     * active B gives index 1; an active LUT missing from the list gives -1, and nothing changes.
     */
    @Override
    public final Object j(Object o1, Object o2) {
        SelectableAdapter adapter = (LutAdapter) receiver;
        LutListBinding binding = (LutListBinding) argument;
        List list = (List) o1;
        DeviceConfig config = (DeviceConfig) o2;
        hb.a_2.a.j(new StringBuilder("active LUT: ").append(config.activeLut).toString());
        // indexOf compares with equals, so an equal LUT matches even if it is a different
        // instance.
        int indexOf = list.indexOf(config.activeLut);
        if (indexOf >= 0) {
            adapter.select(indexOf);
            ((RecyclerView) binding.root).g0(indexOf);
        }
        return v8.h_2.a;
    }

    /**
     * Arguments are stored as given; kind must match the branch of the method the caller will
     * invoke.
     */
    public MultiCallback(Object o1, Object o2, int i) {
        kind = i;
        receiver = o1;
        argument = o2;
    }
}
