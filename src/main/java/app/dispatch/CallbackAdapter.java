/*
 * Routes unrelated callbacks through one class: each CallbackAdapter pairs a target object with an
 * integer type, and each interface method casts target and the incoming value to what its branch
 * expects, then forwards or acts. Methods a, c, l and provideSummary switch on type, while the
 * other methods ignore it and assume a single target class. The branches cover a gzip JSON POST
 * that turns network failures into status codes, task-result forwarding, list submission to an
 * adapter, permission results, preference clicks and summaries, a remote-config check and an
 * in-app update prompt with a snackbar. The adapter itself holds only its two final fields, so an
 * instance's behaviour is fixed once it is constructed.
 */
package app.dispatch;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.activity.result.ActivityResultCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.preference.Preference;

import com.google.android.material.snackbar.BaseTransientBottomBar$e;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.perf.config.RemoteConfigManager;

import g5.o0_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.analytics.AnalyticsLogger;
import camera.CameraActivity;
import camera.RecordCallbacks;
import camera.UpdateActions;
import config.CaptureConfig;
import config.ConfigController;
import pl.seltavan.databinding.TuningBinding;
import pl.seltavan.databinding.TvOverlayBinding;
import app.usb.ImageSavedListener;
import app.usb.UsbServiceApi;
import device.DeviceHolder;
import events.EmitterListener;
import events.EventSource;
import events.ListenerRemover;
import items.Item;
import items.ItemAdapter;
import screens.ItemsViewModel;
import state.StreamState;
import status.StatusView;

import pl.seltavan.InAppUpdateHelper;
import pl.seltavan.OverlayFragment;
import pl.seltavan.config.AudioConfigureFragment;
import pl.seltavan.config.prefs.AspectRatioListPreference;
import pl.seltavan.config.prefs.AudioSourcePreference;
import pl.seltavan.config.prefs.RelativePathPreference;
import pl.seltavan.config.prefs.SingleChoicePreference;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.usb.UsbService;
import pl.seltavan.visuals.AdjustSlider;
import pl.seltavan.visuals.ShutterButton;

import app.camera.settings.i0_2;

/**
 * Implements every listed callback interface in one class, so one instance can be passed wherever
 * any of them is expected; the interface method that is called picks the code, and in the
 * switching methods the type field narrows it further.
 */
public final class CallbackAdapter implements n.a_2, w7.f_2, j2.s_2.c_2, e5.a_2, y5.a_2.a_3, f3.a_2, f3.e_2, f3.f_2, f3.c_2,
        AdjustSlider.OnShowChangeListener, Preference.OnPreferenceClickListener, w7.e_2, Preference.SummaryProvider,
        u7.k_2, ActivityResultCallback {
    /**
     * Selects the branch in a, c, l and provideSummary; for example 14 makes a edit capture flags
     * and 23 makes c submit a list to an adapter. A value with no case falls to each switch's
     * default branch, which then usually fails with ClassCastException when it casts target.
     */
    public final int type;
    /**
     * The object each branch acts on; every method casts it without checking, so its runtime class
     * must match what the branch chosen by type expects.
     */
    public final Object target;

    /**
     * Transforms input according to type: 1 returns target, 2 performs an HTTP request and returns
     * its result record, 14 edits capture flags, and any other value pairs a config with its
     * device variant. Every Throwable leaves through sneakyThrow unchanged, which lets case 2
     * propagate IOException from a method that declares none.
     */
    @Override
    public final Object a(Object input) {
        try {
            switch (type) {
                case 1:
                    {
                        u7.f_2 observable = (u7.f_2) target;
                        Object init = h1.d.a;
                        // Returns target as it is; input is not read in this branch.
                        return observable;
                    }
                case 2:
                    {
                        // Posts a gzip-compressed JSON body to request.a and turns the outcome
                        // into an a2.b_2.b_3 holding a status code, an optional redirect URL and a
                        // long. Network failures become codes rather than exceptions: 500 when a
                        // ConnectException or UnknownHostException occurs, 400 when an
                        // EncodingException or other IOException occurs while opening or writing.
                        a2.b_2 backend = (a2.b_2) target;
                        a2.b_2.a_2 request = (a2.b_2.a_2) input;
                        Objects.requireNonNull(backend);
                        j4.d.e("CctTransportBackend", "Making request to: %s", request.a);
                        HttpURLConnection connection = (HttpURLConnection) request.a.openConnection();
                        // Connect timeout is fixed at 30 seconds while the read timeout comes from
                        // backend.g; redirects are not followed automatically, so 301, 302 and 307
                        // reach the code below with their Location header.
                        connection.setConnectTimeout(30000);
                        connection.setReadTimeout(backend.g);
                        connection.setDoOutput(true);
                        connection.setInstanceFollowRedirects(false);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.2"));
                        connection.setRequestProperty("Content-Encoding", "gzip");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept-Encoding", "gzip");
                        // The API key header is sent only when request.c is non-null; a null key
                        // simply omits it.
                        String apiKey = request.c;
                        if (apiKey != null) {
                            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                        }
                        IOException connectError;
                        // The labelled blocks act as failure exits: break connect leads to the 500
                        // return, break encode to the 400 return, and break write to the cleanup
                        // after the write block, which closes the raw stream and rethrows the
                        // saved error so the same two-way split applies.
                        connect: {
                            Exception encodeError;
                            encode: {
                                OutputStream outputStream;
                                Throwable writeError;
                                write: {
                                    OutputStream stream;
                                    try {
                                        outputStream = connection.getOutputStream();
                                        try {
                                            // If wrapping in GZIPOutputStream fails, the raw
                                            // output stream is still open; the write-block exit
                                            // closes it and attaches any close failure as
                                            // suppressed.
                                            stream = new GZIPOutputStream(outputStream);
                                        } catch (Throwable error) {
                                            writeError = error;
                                            break write;
                                        }
                                    } catch (ConnectException | UnknownHostException error) {
                                        connectError = error;
                                        break connect;
                                    } catch (EncodingException | IOException error) {
                                        encodeError = error;
                                        break encode;
                                    }
                                    try {
                                        // Hands request.b and a buffered writer over the gzip
                                        // stream to backend.a; on failure the gzip stream is
                                        // closed first and a close error is added to the original
                                        // as suppressed, in the same order try-with-resources
                                        // would use.
                                        backend.a.a(request.b, new BufferedWriter(new OutputStreamWriter(stream)));
                                    } catch (Throwable error) {
                                        try {
                                            stream.close();
                                        } catch (Throwable closeError) {
                                            try {
                                                error.addSuppressed(closeError);
                                            } catch (Throwable suppressError) {
                                                writeError = suppressError;
                                                break write;
                                            }
                                        }
                                        try {
                                            throw error;
                                        } catch (Throwable rethrown) {
                                            writeError = rethrown;
                                            break write;
                                        }
                                    }
                                    // Closing the gzip stream finishes the compressed body before
                                    // the raw stream is closed and before the response is
                                    // requested; reading the response first would leave the body
                                    // incomplete.
                                    try {
                                        stream.close();
                                    } catch (Throwable error) {
                                        writeError = error;
                                        break write;
                                    }
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (ConnectException | UnknownHostException error) {
                                            connectError = error;
                                            break connect;
                                        } catch (EncodingException | IOException error) {
                                            encodeError = error;
                                            break encode;
                                        }
                                    }
                                    // From here on, failures are outside the classifying try
                                    // blocks: an IOException from getResponseCode or from reading
                                    // the body leaves through the outer catch to the caller
                                    // instead of becoming 400 or 500.
                                    int responseCode = connection.getResponseCode();
                                    j4.d.n("Status Code: " + responseCode);
                                    j4.d.n("Content-Type: " + connection.getHeaderField("Content-Type"));
                                    j4.d.n("Content-Encoding: " + connection.getHeaderField("Content-Encoding"));
                                    // Worked cases: 301, 302 or 307 returns the code with the
                                    // Location URL and 0; 404 returns (404, null, 0); only 200
                                    // reads and parses the body.
                                    if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                                        if (responseCode != 200) {
                                            return new a2.b_2.b_3(responseCode, null, 0L);
                                        }
                                        a2.b_2.b_3 response;
                                        // The body is unzipped only when the response's
                                        // Content-Encoding header equals gzip exactly; otherwise
                                        // the raw stream is parsed.
                                        try (InputStream inputStream = connection.getInputStream()) {
                                            InputStream bodyStream;
                                            if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                                                bodyStream = new GZIPInputStream(inputStream);
                                            } else {
                                                bodyStream = inputStream;
                                            }
                                            try {
                                                // The long in the result is field a of what b2.n_2.a
                                                // parses from the body; if parsing throws, the
                                                // stream is closed, any close error is kept as
                                                // suppressed, and the original is rethrown.
                                                long nextRequestMillis = ((b2.h_2) b2.n_2.a(new BufferedReader(new InputStreamReader(bodyStream)))).a;
                                                response = new a2.b_2.b_3(responseCode, null, nextRequestMillis);
                                            } catch (Throwable error) {
                                                if (bodyStream != null) {
                                                    try {
                                                        bodyStream.close();
                                                    } catch (Throwable closeError) {
                                                        error.addSuppressed(closeError);
                                                    }
                                                }
                                                throw error;
                                            }
                                            if (bodyStream != null) {
                                                bodyStream.close();
                                            }
                                        }
                                        return response;
                                    }
                                    // A redirect without a Location header passes null to new URL,
                                    // which throws MalformedURLException; that reaches the caller
                                    // through sneakyThrow.
                                    String headerField = connection.getHeaderField("Location");
                                    return new a2.b_2.b_3(responseCode, new URL(headerField), 0L);
                                }
                                // Reached only through break write: the raw stream is closed with
                                // any close error suppressed onto writeError, which is rethrown so
                                // its type chooses the 500 or 400 path; a Throwable of any other
                                // type escapes to the outer catch.
                                try {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (Throwable error) {
                                            writeError.addSuppressed(error);
                                        }
                                    }
                                    throw writeError;
                                } catch (ConnectException | UnknownHostException error) {
                                    connectError = error;
                                    break connect;
                                } catch (EncodingException | IOException error) {
                                    encodeError = error;
                                }
                            }
                            // Both failure returns carry no URL and a zero long, so callers can
                            // read them in the same way as a server response.
                            j4.d.g("CctTransportBackend", "Couldn't encode request, returning with 400", encodeError);
                            return new a2.b_2.b_3(400, null, 0L);
                        }
                        j4.d.g("CctTransportBackend", "Couldn't open connection, returning with 500", connectError);
                        return new a2.b_2.b_3(500, null, 0L);
                    }
                case 14:
                    {
                        String mode = (String) target;
                        CaptureConfig config = (CaptureConfig) input;
                        ga.u_2.k(config, "config");
                        // flag bit 2 is set only for the "ISLOW" mode
                        if (ga.u_2.d("ISLOW", mode)) {
                            // OR sets bit 2 and keeps the others: flags 1 becomes 3.
                            config.flags |= 2;
                        } else {
                            // AND with ~2 clears only bit 2: flags 7 becomes 5. The same config
                            // object is changed in place and returned.
                            config.flags &= ~2;
                        }
                        return config;
                    }
                default:
                    {
                        DeviceHolder connectedDevice = (DeviceHolder) target;
                        CaptureConfig config = (CaptureConfig) input;
                        ga.u_2.k(connectedDevice, "$connectedDevice");
                        // Returns a pair of the incoming config and config.forDevice for the
                        // holder's device; the cast requires getDevice to return a VideoDevice.
                        return new v8.e_2<>(config, config.forDevice((VideoDevice) connectedDevice.getDevice()));
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Forwards a finished task to the target: when task.m() is true, task.j() goes to source.b;
     * otherwise task.i() goes to source.a, and a null from i() makes requireNonNull throw
     * NullPointerException. The return value is always null.
     */
    @Override
    public final Object b(f3.g_2 task) {
        f3.h_2 source = (f3.h_2) target;
        ExecutorService executor = o0_2.a;
        if (task.m()) {
            source.b(task.j());
        } else {
            Exception exception = task.i();
            Objects.requireNonNull(exception);
            source.a(exception);
        }
        return null;
    }

    /**
     * Consumes a value according to type; each branch casts target and value to the classes it
     * needs and returns nothing.
     */
    @Override
    public final void c(Object value) {
        int type = this.type;
        int visible = 0;
        switch (type) {
            case 15:
                {
                    ConfigController controller = (ConfigController) target;
                    CaptureConfig config = (CaptureConfig) value;
                    ga.u_2.k(controller, "this$0");
                    // Hands the config on to controller.configUpdates through its e method.
                    controller.configUpdates.e(config);
                    return;
                }
            case 17:
                {
                    ArrayAdapter adapter = (AspectRatioListPreference.AddItemAdapter) target;
                    List list = (List) value;
                    ga.u_2.k(adapter, "$adapter");
                    // ArrayAdapter.addAll appends the whole list; entries already in the adapter
                    // stay where they are.
                    adapter.addAll(list);
                    return;
                }
            case 21:
                {
                    ItemsViewModel viewModel = (ItemsViewModel) target;
                    Item item = (Item) value;
                    ga.u_2.k(viewModel, "this$0");
                    viewModel.select(item);
                    return;
                }
            case 23:
                {
                    androidx.recyclerview.widget.t_2 adapter = (ItemAdapter) target;
                    List list = (List) value;
                    ga.u_2.k(adapter, "$adapter");
                    hb.a_2.a.j("submit " + list);
                    androidx.recyclerview.widget.e_2 differ = adapter.d;
                    // The counter in differ.g is increased on every submission, even one that
                    // changes nothing, and the new value is passed to the background task below.
                    int generation = ++differ.g;
                    List previous = differ.e;
                    // Three cases when the new list is a different object from the current one:
                    // null clears the current list and reports range 0 to the old size through
                    // differ.a.a; a first non-null list is stored with an unmodifiable view and
                    // reports range 0 to its size through differ.a.c; otherwise both lists go to
                    // an androidx.recyclerview.widget.d run on differ.b.a. A list changed in place
                    // and passed again matches by identity and changes nothing.
                    if (list != previous) {
                        List readOnlyList = differ.f;
                        if (list == null) {
                            int size = previous.size();
                            differ.e = null;
                            differ.f = Collections.emptyList();
                            differ.a.a(0, size);
                            // readOnlyList holds the view from before the change and is passed to
                            // differ.a together with null.
                            differ.a(readOnlyList, null);
                        } else if (previous == null) {
                            differ.e = list;
                            differ.f = Collections.unmodifiableList(list);
                            differ.a.c(0, list.size());
                            differ.a(readOnlyList, null);
                        } else {
                            // the diff runs on the background executor
                            differ.b.a.execute(new androidx.recyclerview.widget.d(differ, previous, list, generation));
                        }
                    }
                    return;
                }
            case 25:
                {
                    TvOverlayBinding binding = (TvOverlayBinding) target;
                    StreamState.Change change = (StreamState.Change) value;
                    int defaultValue = TVOverlayFragment.DEFAULT_VALUE;
                    // Hides the action button (8 is View.GONE) while StreamState reports an active
                    // stream and shows it (0 is View.VISIBLE) otherwise.
                    ga.u_2.k(binding, "$binding");
                    ((ImageButton) binding.actionBtn).setVisibility(StreamState.INSTANCE.isActive() ? 8 : visible);
                    return;
                }
            case 26:
                {
                    View button = (ShutterButton) target;
                    v8.e_2 pair = (v8.e_2) value;
                    int defaultValue = TVOverlayFragment.DEFAULT_VALUE;
                    ga.u_2.k(button, "$recButton");
                    // Enables the record button whenever a pair arrives, whatever the pair holds.
                    button.setEnabled(true);
                    return;
                }
            default:
                {
                    UsbService.LocalBinder binder = (UsbService.LocalBinder) target;
                    v8.e_2 pair = (v8.e_2) value;
                    int defaultValue = UsbService.LocalBinder.DEFAULT_VALUE;
                    ga.u_2.k(binder, "this$0");
                    // Splits the pair into the saved image's Uri and Bitmap and gives both to each
                    // ImageSavedListener in binder.listeners, in the list's iteration order.
                    Uri uri = (Uri) pair.a;
                    Bitmap bitmap = (Bitmap) pair.b;
                    ga.u_2.k(uri, "uri");
                    ga.u_2.k(bitmap, "bitmap");
                    for (ImageSavedListener listener : binder.listeners) {
                        listener.onImageSaved(uri, bitmap);
                    }
                    return;
                }
        }
    }

    /**
     * Handles a permission result map: recording starts only when every value equals Boolean.TRUE.
     * A map with values true and false stops at the false entry and does nothing, while an empty
     * map counts as all granted.
     */
    @Override
    public final void onActivityResult(Object result) {
        TVOverlayFragment fragment = (TVOverlayFragment) target;
        Map map = (Map) result;
        int defaultValue = TVOverlayFragment.DEFAULT_VALUE;
        ga.u_2.k(fragment, "this$0");
        ga.u_2.j(map, "permissions");
        // 1 when every requested permission was granted
        int allGranted;
        checked: {
            granted: {
                // The do-while walks the entries until one value differs from Boolean.TRUE, which
                // gives 0, or the iterator runs out, which breaks out of granted and gives 1.
                if (!map.isEmpty()) {
                    Iterator iterator = map.entrySet().iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break granted;
                        }
                    } while (ga.u_2.d(((Map.Entry) iterator.next()).getValue(), Boolean.TRUE));
                    allGranted = 0;
                    break checked;
                }
            }
            allGranted = 1;
        }
        if (allGranted != 0) {
            TvOverlayBinding binding = fragment.binding;
            // A null binding calls ga.u_2.w and then throw null raises NullPointerException, so
            // the result has to arrive while the fragment's binding is set.
            if (binding == null) {
                ga.u_2.w("binding");
                throw null;
            }
            ShutterButton recordBtn = (ShutterButton) binding.recordBtn;
            ga.u_2.j(recordBtn, "binding.recordBtn");
            // Starts recording through the camera controller with a RecordCallbacks built from the
            // record button and this fragment.
            fragment.getCameraController().run(new RecordCallbacks(recordBtn, fragment, 2));
        }
    }

    /**
     * Connects to the device that w8.g_2.M returns from api.getDevices(); a null result skips the
     * connection. The click is always reported as handled by returning true.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        UsbServiceApi api = (UsbServiceApi) target;
        int defaultValue = AudioConfigureFragment.DEFAULT_VALUE;
        ga.u_2.k(api, "$api");
        ga.u_2.k(preference, "it");
        UsbDevice device = w8.g_2.M(api.getDevices());
        if (device != null) {
            api.connect(device);
        }
        return true;
    }

    /**
     * Runs when the remote-config task completes: updates the status view, then checks that two
     * shader values decode, and closes the activity if they do not. The check runs on both the
     * success and the failure path.
     */
    @Override
    public final void g(f3.g_2 task) {
        CameraActivity activity = (CameraActivity) target;
        int defaultValue = CameraActivity.DEFAULT_VALUE;
        ga.u_2.k(activity, "this$0");
        ga.u_2.k(task, "task");
        if (task.m()) {
            // On success the Boolean result is only logged; configUpdated is set and the status
            // text is shown whatever that value is.
            Boolean updated = (Boolean) task.j();
            hb.a_2.a.j("Remote Config params updated: " + updated);
            activity.configUpdated = true;
            activity.getStatusView().show(activity.getStatusText());
        } else {
            // On failure the status view shows the plug_in_camera string instead.
            hb.a_2.a.j("Remote Config update failed");
            StatusView statusView = activity.getStatusView();
            String string = activity.getString(pl.seltavan.R.string.plug_in_camera);
            ga.u_2.j(string, "getString(R.string.plug_in_camera)");
            statusView.show(string);
        }
        try {
            i0_2 firebase = i0_2.a;
            // Both values are decoded with flag 1, Base64.NO_PADDING, and the bytes are not kept,
            // so the decode works only as a validity test; any Exception it throws, such as
            // IllegalArgumentException on malformed input, reaches the catch.
            ga.u_2.j(Base64.decode(i6.b_2.i().e("SHADER_IV"), 1),
                    "decode(Firebase.remoteCo\u2026R_IV), Base64.NO_PADDING)");
            ga.u_2.j(Base64.decode(i6.b_2.i().e("SHADER_NONCE"), 1),
                    "decode(Firebase.remoteCo\u2026ONCE), Base64.NO_PADDING)");
        } catch (Exception e) {
            // shader parameters are missing or invalid: report the locales and close
            AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
            Configuration configuration = Resources.getSystem().getConfiguration();
            g0.c_2 locales;
            // From API level 24 the whole locale list is read from the system configuration; older
            // releases offer only configuration.locale, which is wrapped on its own.
            if (Build.VERSION.SDK_INT >= 24) {
                LocaleList list = g0.b_2.a(configuration);
                locales = new g0.c_2(new g0.f_2(list));
            } else {
                locales = g0.c_2.a(configuration.locale);
            }
            FirebaseAnalytics analytics = logger.getAnalytics();
            Bundle bundle = new Bundle();
            // The locales are joined into one language-tag string and logged under the tags key of
            // the app_ban event, after which finish closes the activity.
            String tags = locales.a.a();
            ga.u_2.j(tags, "locales.toLanguageTags()");
            bundle.putString("tags", tags);
            analytics.logEvent("app_ban", bundle);
            activity.finish();
        }
    }

    /**
     * Subscribes an emitter to the event source: an EmitterListener is added to source.listeners,
     * and a ListenerRemover for that same listener is handed to x7.b_2.d with the emitter. Each
     * call adds one more listener, so two subscriptions register two.
     */
    @Override
    public final void h(u7.j_2 emitter) {
        EventSource source = (EventSource) target;
        ga.u_2.k(source, "this$0");
        EmitterListener listener = new EmitterListener(emitter, source);
        source.listeners.add(listener);
        ListenerRemover remover = new ListenerRemover(source, listener);
        x7.b_2.d((e8.d.a_2) emitter, new x7.a_2(remover));
    }

    /**
     * Stores what provider.get() returns into receiver.b; requireNonNull makes a null target fail
     * before the provider is read.
     */
    @Override
    public final void i(y5.b_2 provider) {
        d5.c_2 receiver = (d5.c_2) target;
        Objects.requireNonNull(receiver);
        Log.isLoggable("FirebaseCrashlytics", 3);
        receiver.b.set((d5.a_2) provider.get());
    }

    /**
     * Maps a value to a follow-up task by type: 9 returns f3.j_2.e applied to target without
     * reading the value, and any other type runs the in-app update decision.
     */
    @Override
    public final f3.g_2 l(Object value) {
        switch (type) {
            case 9:
                {
                    com.google.firebase.remoteconfig.internal.a_2.a_3 response = (com.google.firebase.remoteconfig.internal.a_2.a_3) target;
                    t6.e_2 token = (t6.e_2) value;
                    int[] statusCodes = com.google.firebase.remoteconfig.internal.a_2.j;
                    return f3.j_2.e(response);
                }
            default:
                {
                    InAppUpdateHelper helper = (InAppUpdateHelper) target;
                    j4.a_2 info = (j4.a_2) value;
                    ga.u_2.k(helper, "this$0");
                    hb.a_2.a_3 log = hb.a_2.a;
                    Object[] args = new Object[1];
                    i0_2 firebase = i0_2.a;
                    // UPDATE_CODE_FLEXIBLE is read from remote config and narrowed to int for the
                    // log; it is read again further down for the flexible decision.
                    args[0] = (int) i6.b_2.i().d("UPDATE_CODE_FLEXIBLE");
                    log.f("Recommended: %d", args);
                    log.j("installStatus: %d", info.c);
                    // install status 11: the update is downloaded, offer a restart
                    if (info.c == 11) {
                        // The snackbar is built by hand from overlayFrag: the loop climbs the
                        // parent chain and stops at the first CoordinatorLayout or the content
                        // FrameLayout, otherwise keeping the last other FrameLayout it passed. A
                        // null from findViewById fails at getResources.
                        View view = helper.activity.findViewById(pl.seltavan.R.id.overlayFrag);
                        int[] styleAttrs = Snackbar.s;
                        CharSequence text = view.getResources().getText(pl.seltavan.R.string.update_is_ready);
                        ViewGroup container = null;
                        do {
                            if (view instanceof CoordinatorLayout) {
                                container = (ViewGroup) view;
                                break;
                            }
                            if (view instanceof FrameLayout) {
                                if (view.getId() == android.R.id.content) {
                                    container = (ViewGroup) view;
                                    break;
                                }
                                container = (ViewGroup) view;
                            }
                            ViewParent viewParent = view.getParent();
                            if (viewParent instanceof View) {
                                view = (View) viewParent;
                            } else {
                                view = null;
                            }
                        } while (view != null);
                        // A chain without any CoordinatorLayout or FrameLayout throws
                        // IllegalArgumentException, which l does not catch.
                        if (container == null) {
                            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                        }
                        Context context = container.getContext();
                        LayoutInflater inflater = LayoutInflater.from(context);
                        TypedArray attributes = context.obtainStyledAttributes(Snackbar.s);
                        // Both style attributes must resolve to something other than -1 for the
                        // mtrl layout to be inflated; if either is missing, the design layout is
                        // used.
                        int buttonStyle = attributes.getResourceId(0, -1);
                        int textStyle = attributes.getResourceId(1, -1);
                        attributes.recycle();
                        SnackbarContentLayout contentLayout = (SnackbarContentLayout) inflater.inflate((buttonStyle != -1
                                && textStyle != -1 ? 1 : 0) != 0 ? pl.seltavan.R.layout.mtrl_layout_snackbar_include
                                : pl.seltavan.R.layout.design_layout_snackbar_include, container, false);
                        Snackbar snackbar = new Snackbar(context, container, contentLayout, contentLayout);
                        ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getMessageView().setText(text);
                        snackbar.e = -2;
                        UpdateActions restartAction = new UpdateActions(helper, 0);
                        CharSequence actionText = context.getText(pl.seltavan.R.string.restart);
                        Button actionView = ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getActionView();
                        // A non-empty restart text shows the action button with a click handler
                        // wrapping UpdateActions(helper, 0) and sets snackbar.r; an empty text
                        // hides the button, removes the handler and clears snackbar.r.
                        if (!TextUtils.isEmpty(actionText)) {
                            snackbar.r = true;
                            actionView.setVisibility(0);
                            actionView.setText(actionText);
                            actionView.setOnClickListener(new e4.g_2(snackbar, restartAction));
                        } else {
                            actionView.setVisibility(8);
                            actionView.setOnClickListener(null);
                            snackbar.r = false;
                        }
                        com.google.android.material.snackbar.g_2 manager = com.google.android.material.snackbar.g_2.b();
                        int duration = snackbar.j();
                        BaseTransientBottomBar$e callback = snackbar.m;
                        Object lock;
                        lock = manager.a;
                        // Under the manager's lock: if the callback is the current record, its
                        // duration is updated, pending handler messages for that record are
                        // removed and manager.g is called with it; otherwise it updates or becomes
                        // manager.d, and when there is no current record or manager.a(current, 4)
                        // is false, current is cleared and manager.h runs.
                        synchronized (lock) {
                            if (manager.c(callback)) {
                                com.google.android.material.snackbar.g_2.c_2 record = manager.c;
                                record.b = duration;
                                manager.b.removeCallbacksAndMessages(record);
                                manager.g(manager.c);
                            } else {
                                if (manager.d(callback)) {
                                    manager.d.b = duration;
                                } else {
                                    manager.d = new com.google.android.material.snackbar.g_2.c_2(duration, callback);
                                }
                                com.google.android.material.snackbar.g_2.c_2 record = manager.c;
                                if (record == null || !manager.a(record, 4)) {
                                    manager.c = null;
                                    manager.h();
                                }
                            }
                        }
                        // Once the prompt is queued, l returns f3.j_2.c() instead of an update
                        // task.
                        return f3.j_2.c();
                    }
                    // Availability as the log lines name it: 1 means no update, 2 an available
                    // update, 3 an update in progress. 3 calls appUpdateManager.b with
                    // j4.c_2.c(1), as the immediate path does, and any other value ends at
                    // f3.j_2.c().
                    int availability = info.b;
                    f3.g_2<Integer> updateTask;
                    if (availability != 1) {
                        if (availability == 2) {
                            log.f("Update available (%d)", info.a);
                            log.j("staleness: %d", info.d);
                            // Immediate path when info.e is 4 or more, or the remote
                            // UPDATE_CODE_IMMEDIATE is above 79: info.e 2 with a remote value of
                            // 80 launches it, while info.e 2 with 79 does not.
                            if ((info.e < 4 && (int) i6.b_2.i().d("UPDATE_CODE_IMMEDIATE") <= 79 ? 0 : 1) != 0) {
                                log.j("launch immediate update...");
                                updateTask = helper.appUpdateManager.b(info, helper.activity, j4.c_2.c(1));
                                ga.u_2.j(updateTask, "appUpdateManager.startUp\u2026.IMMEDIATE)\n            )");
                                return updateTask;
                            }
                            Number staleness = info.d;
                            // A null info.d counts as zero days of staleness.
                            int stalenessDays = (staleness == null ? Integer.valueOf(0) : staleness).intValue();
                            // The flexible path needs both: info.e at least 1 with staleness of 7
                            // or more, or remote UPDATE_CODE_FLEXIBLE above 79; and no stored
                            // remind_time or one already in the past. Example: info.e 1, staleness
                            // 8 and remind_time an hour ago launches; the same with remind_time
                            // tomorrow returns f3.j_2.c().
                            if ((info.e >= 1 && stalenessDays >= 7 || (int) i6.b_2.i().d("UPDATE_CODE_FLEXIBLE") > 79 ? 1 : 0)
                                    != 0 && (!helper.prefs.contains("remind_time") || helper.prefs.getLong("remind_time",
                                    System.currentTimeMillis()) < System.currentTimeMillis() ? 1 : 0) != 0) {
                                log.j("launch flexible update...");
                                long currentTimeMillis = System.currentTimeMillis();
                                // the next flexible prompt waits three days
                                m9.a_2.a_3 durationCompanion = m9.a_2.a;
                                // DAYS orders after SECONDS, so the delay comes from i6.b_2.o(3,
                                // unit), not from the nanosecond branch.
                                m9.c_2 unit = m9.c_2.DAYS;
                                ga.u_2.k(unit, "unit");
                                long remindDelay;
                                if (unit.compareTo(m9.c_2.SECONDS) <= 0) {
                                    remindDelay = wa.b_2.i(3, unit, m9.c_2.NANOSECONDS) << 1;
                                    m9.a_2.a_3 companion = m9.a_2.a;
                                    int initProbe = m9.b_2.a;
                                } else {
                                    remindDelay = i6.b_2.o(3, unit);
                                }
                                // When the low bit of remindDelay is 1 and m9.a_2.b returns false,
                                // the value shifted right by one is added unchanged; otherwise
                                // m9.a_2.c converts it to milliseconds before it is added to the
                                // current time.
                                long remindTime = currentTimeMillis + ((((int) remindDelay & 1) == 1 ? 1 : 0) != 0 && !m9.a_2.b(remindDelay)
                                        ? remindDelay >> 1 : m9.a_2.c(remindDelay, m9.c_2.MILLISECONDS));
                                // remind_time is saved before the flow starts, so a later call
                                // before that time skips the flexible path whatever the other
                                // conditions; apply updates the preferences in memory at once and
                                // writes them to disk in the background.
                                helper.prefs.edit().putLong("remind_time", remindTime).apply();
                                updateTask = helper.appUpdateManager.b(info, helper.activity, j4.c_2.c(0));
                                ga.u_2.j(updateTask, "appUpdateManager.startUp\u2026e.FLEXIBLE)\n            )");
                                return updateTask;
                            }
                            return f3.j_2.c();
                        }
                        if (availability == 3) {
                            log.a("Update in progress");
                            return helper.appUpdateManager.b(info, helper.activity, j4.c_2.c(1));
                        }
                    } else {
                        log.a("Update not available");
                    }
                    updateTask = f3.j_2.c();
                    return updateTask;
                }
        }
    }

    /**
     * Fades the tuning panel's background: alpha animates from 255 to 0 when shown and from 0 to
     * 255 when hidden, each run starting at the fixed first value rather than the current alpha.
     */
    public final void onShowChange(boolean shown) {
        TuningBinding tuningBinding = (TuningBinding) target;
        int defaultState = OverlayFragment.DEFAULT_STATE;
        ga.u_2.k(tuningBinding, "$tuningBinding");
        if (shown) {
            ObjectAnimator.ofInt(tuningBinding.root.getBackground(), "alpha", new int[]{255, 0}).start();
        } else {
            ObjectAnimator.ofInt(tuningBinding.root.getBackground(), "alpha", new int[]{0, 255}).start();
        }
    }

    /**
     * Arguments come as target then type, the reverse of the field order; since both fields are
     * final, this pair fixes the instance's behaviour.
     */
    public CallbackAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Passes the target manager and the Boolean result to the static RemoteConfigManager.a; type
     * is not consulted.
     */
    @Override
    public final void d(Object result) {
        RemoteConfigManager.a((RemoteConfigManager) target, (Boolean) result);
    }

    /**
     * Chooses the summary function by type: 18 for an audio source preference, 19 for a relative
     * path, anything else for a single-choice preference. Target and preference are cast to the
     * same class, so the preference passed in must be of that class.
     */
    @Override
    public final CharSequence provideSummary(Preference preference) {
        switch (type) {
            case 18:
                return AudioSourcePreference.summaryOf((AudioSourcePreference) target, (AudioSourcePreference) preference);
            case 19:
                return RelativePathPreference.summaryFor((RelativePathPreference) target, (RelativePathPreference) preference);
            default:
                return SingleChoicePreference.summary0((SingleChoicePreference) target, (SingleChoicePreference) preference);
        }
    }

    /**
     * Forwards the bundle to k on the target's a member.
     */
    @Override
    public final void k(Bundle bundle) {
        ((c5.a_2) target).a.k(bundle);
    }

    // lets checked exceptions pass through methods that do not declare them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original Throwable is rethrown unwrapped; the method never returns normally, and its
        // return type exists only so callers can write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
