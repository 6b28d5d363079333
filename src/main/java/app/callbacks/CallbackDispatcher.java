/*
 * Wraps one target object per instance and adapts it to the many callback interfaces this class
 * implements, such as task continuations, reactive sources, preference summaries, animation finish
 * hooks and value consumers. A constructor records the target and a fixed kind code, and each
 * callback method then branches on that code to pick the body that matches the target's type.
 * Together these bodies cover several jobs: sending gzip-compressed JSON over HTTP, grouping
 * database rows into sets, toggling configuration flags, deleting report files, wiring camera and
 * USB events into views, and fading panels. A body casts the target to the type its constructor
 * accepted, so a callback works only for dispatchers built from the matching constructor.
 */
package app.callbacks;

import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.media.AudioDeviceInfo;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.Preference;

import animations.FinishCallback;
import animations.ViewPostAction;

import camera.CameraControls;
import camera.TuningPanel;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.encoders.EncodingException;
import com.samsungxr.animation.SXRAnimation;
import com.samsungxr.animation.SXROnFinish;

import configs.ConfigSnapshot;

import crashfiles.ReportFiles;
import crashfiles.SessionFileFilter;

import crashnative.DeferredNative;
import crashnative.NativeProvider;

import crashreports.ExecutorUtils;
import crashreports.ReportSender;
import crashreports.SessionReport;

import deferred.ComponentSource;
import deferred.Deferred;

import devices.UsbDeviceInfo;

import disposables.CancellableHandle;
import disposables.DisposableRefs;

import encoding.PayloadEncoding;

import eventstore.EventStore;
import eventstore.StoreAccess;

import functions.Transform;
import functions.ValueConsumer;

import guard.SectionGuard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jsonencoding.JsonPayloadEncoder;

import logging.Logger;

import lut.LutItem;
import lut.LutStorage;

import app.vr.FadeNode;

import app.notify.NotificationQueue;

import observables.CreatedObservable;

import app.camera.CancelSignalListener;
import app.camera.ImageEmitterListener;
import app.camera.PhotoItem;

import pl.seltavan.OverlayFragment;
import pl.seltavan.config.prefs.AspectRatioListPreference;
import pl.seltavan.config.prefs.AudioSourcePreference;
import pl.seltavan.jni.ControlChange;
import pl.seltavan.jni.VideoDevice$Control$Handle;
import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.usb.UsbService;
import pl.seltavan.visuals.AdjustSlider;
import pl.seltavan.vr.VRMain;

import ranges.IntSpan;

import reports.LogResponse;
import reports.LogResponseParser;

import runtime.Intrinsics;

import rx.StreamEmitter;
import rx.StreamSource;
import rx.ValueEmitter;
import rx.ValueSource;

import scheduling.WorkStarter;

import app.camera.settings.AspectRatio;
import settings.DeviceConfig;

import singles.CreatedSingle;

import tasks.TaskContinuation;
import tasks.TaskResult;
import tasks.TaskResults;
import tasks.TaskSuccessStep;

import transport.TransportTarget;

import tuning.AdjustItem;
import tuning.ChangeEventForwarder;
import tuning.TunableControl;
import tuning.UnsubscribeAction;

import app.util2.Pair;

import app.utils.MiscUtilsKt;

import app.videostream.VideoStreamReader;

/**
 * Each instance serves exactly one role, and only the interface methods that fit its target are
 * meaningful. For example, a dispatcher built from a WorkStarter gets kind 2 and is only useful
 * through execute(); calling accept() on it would fall to the default branch and fail when it
 * casts the target to VRMain.
 */
public final class CallbackDispatcher implements SectionGuard.Section, EventStore.Operation, Deferred.Handler, TaskContinuation, TaskSuccessStep, AdjustSlider.ShowChangeListener, ValueConsumer, Preference.SummaryProvider, ValueSource, Transform, StreamSource, SXROnFinish {
    // Selects which wrapped callback body a call runs.
    public final int kind;
    /**
     * Holds the object the selected callback body works on, typed to match the constructor that
     * set it. It is never reassigned, so a dispatcher keeps one role for its whole life.
     */
    public final Object target;

    /**
     * Each constructor pairs its argument type with one kind code, and the callback methods rely
     * on that pairing when they cast target back to the same type.
     */
    public CallbackDispatcher(StoreAccess target) {
        this.kind = 1;
        this.target = target;
    }

    public CallbackDispatcher(View target) {
        this.kind = 24;
        this.target = target;
    }

    public CallbackDispatcher(FinishCallback target) {
        this.kind = 22;
        this.target = target;
    }

    public CallbackDispatcher(com.google.firebase.remoteconfig.internal.a_2.a_3 target) {
        this.kind = 9;
        this.target = target;
    }

    public CallbackDispatcher(AdjustItem target) {
        this.kind = 16;
        this.target = target;
    }

    public CallbackDispatcher(TunableControl target) {
        this.kind = 18;
        this.target = target;
    }

    public CallbackDispatcher(LutItem target) {
        this.kind = 19;
        this.target = target;
    }

    public CallbackDispatcher(Map target) {
        this.kind = 5;
        this.target = target;
    }

    public CallbackDispatcher(CountDownLatch target) {
        this.kind = 8;
        this.target = target;
    }

    public CallbackDispatcher(AspectRatioListPreference.RatioAdapter target) {
        this.kind = 11;
        this.target = target;
    }

    public CallbackDispatcher(AspectRatioListPreference.RatioEntryAdapter target) {
        this.kind = 13;
        this.target = target;
    }

    public CallbackDispatcher(AspectRatioListPreference target) {
        this.kind = 12;
        this.target = target;
    }

    public CallbackDispatcher(AudioSourcePreference target) {
        this.kind = 14;
        this.target = target;
    }

    public CallbackDispatcher(UsbService target) {
        this.kind = 21;
        this.target = target;
    }

    public CallbackDispatcher(AdjustSlider target) {
        this.kind = 17;
        this.target = target;
    }

    public CallbackDispatcher(VRMain target) {
        this.kind = 23;
        this.target = target;
    }

    public CallbackDispatcher(DeferredNative target) {
        this.kind = 6;
        this.target = target;
    }

    public CallbackDispatcher(TransportBackend target) {
        this.kind = 0;
        this.target = target;
    }

    public CallbackDispatcher(ReportSender target) {
        this.kind = 7;
        this.target = target;
    }

    public CallbackDispatcher(TuningPanel target) {
        this.kind = 10;
        this.target = target;
    }

    public CallbackDispatcher(CameraControls target) {
        this.kind = 20;
        this.target = target;
    }

    public CallbackDispatcher(WorkStarter target) {
        this.kind = 2;
        this.target = target;
    }

    public CallbackDispatcher(PhotoItem target) {
        this.kind = 15;
        this.target = target;
    }

    @Override
    public Object execute() {
        // Kind 1 delegates to the store operation; every other kind is treated as kind 2 and must
        // hold a WorkStarter.
        if (kind == 1) {
            StoreAccess storeAccess = (StoreAccess) target;
            return storeAccess.perform();
        }
        WorkStarter workStarter = (WorkStarter) target;
        // Schedules each active transport target loaded from the store, passing 1 to the scheduler
        // for each one, and returns null because the caller needs no result.
        for (TransportTarget transportTarget : workStarter.store.loadActiveTargets()) {
            workStarter.scheduler.schedule(transportTarget, 1);
        }
        return null;
    }

    @Override
    public Object apply(Object obj) {
        // The body may throw checked exceptions from the network and stream calls; the outer catch
        // passes them through sneakyThrow so this interface method can still throw them unchanged.
        try {
            // Kind 0 posts one request and turns the outcome into a Response holding a status
            // code, an optional redirect URL and a next-request delay in milliseconds.
            if (kind == 0) {
                TransportBackend transportBackend = (TransportBackend) target;
                TransportBackend.Request request = (TransportBackend.Request) obj;
                Objects.requireNonNull(transportBackend);
                androidx.savedstate.a_2.a("CctTransportBackend", "Making request to: %s", request.url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) request.url.openConnection();
                // The connect timeout is fixed at 30 seconds, while the read timeout comes from
                // the backend instance, so slow reads can be tuned per backend.
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(transportBackend.readTimeout);
                httpURLConnection.setDoOutput(true);
                // Redirects are not followed automatically, which lets the 301, 302 and 307 branch
                // below return the Location header to the caller instead.
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                String str = request.apiKey;
                // The API key header is added only when the request carries a key; with a null key
                // the request is sent without it.
                if (str != null) {
                    httpURLConnection.setRequestProperty("X-Goog-Api-Key", str);
                }

                // The payload is written through a gzip stream, matching the Content-Encoding
                // header set above. The nested try blocks close the gzip stream first and then the
                // connection stream, and any failure while closing is attached as a suppressed
                // exception to the original error.
                try {
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    try {
                        OutputStream gZIPOutputStream = new GZIPOutputStream(outputStream);
                        try {
                            ((JsonPayloadEncoder) transportBackend.encoder).encode(request.payload, new BufferedWriter(new OutputStreamWriter(gZIPOutputStream)));
                        } catch (Throwable ex5) {
                            try {
                                gZIPOutputStream.close();
                            } catch (Throwable ex6) {
                                ex5.addSuppressed(ex6);
                            }
                            throw ex5;
                        }
                        gZIPOutputStream.close();
                    } catch (Throwable ex7) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable ex8) {
                                ex7.addSuppressed(ex8);
                            }
                        }
                        throw ex7;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (ConnectException | UnknownHostException ex) {
                    androidx.savedstate.a_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", ex);
                    return new TransportBackend.Response(500, null, 0L);
                } catch (EncodingException | IOException ex2) {
                    androidx.savedstate.a_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", ex2);
                    return new TransportBackend.Response(400, null, 0L);
                }

                TransportBackend.Response response;
                // Reading the response code is outside the try blocks above, so an IOException
                // here is not turned into a status code and instead propagates through the outer
                // catch.
                int responseCode = httpURLConnection.getResponseCode();
                androidx.savedstate.a_2.e("CctTransportBackend", "Status Code: " + responseCode);
                androidx.savedstate.a_2.e("CctTransportBackend", "Content-Type: " + httpURLConnection.getHeaderField("Content-Type"));
                androidx.savedstate.a_2.e("CctTransportBackend", "Content-Encoding: " + httpURLConnection.getHeaderField("Content-Encoding"));
                // Only 301, 302 and 307 count as redirects. Any other non-200 code, such as 404 or
                // 503, yields a Response with that code, no URL and a delay of 0.
                if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                    if (responseCode != 200) {
                        response = new TransportBackend.Response(responseCode, null, 0L);
                    } else {
                        InputStream inputStream = httpURLConnection.getInputStream();
                        try {
                            // The body is unzipped only when the server declares gzip encoding;
                            // otherwise the raw stream is parsed. The parsed response supplies the
                            // delay before the next request, and the streams are closed in reverse
                            // order of opening.
                            InputStream gZIPInputStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                            try {
                                long nextRequestMillis = ((LogResponse) LogResponseParser.parse(new BufferedReader(new InputStreamReader(gZIPInputStream)))).nextRequestMillis;
                                response = new TransportBackend.Response(responseCode, null, nextRequestMillis);
                            } catch (Throwable ex) {
                                if (gZIPInputStream != null) {
                                    try {
                                        gZIPInputStream.close();
                                    } catch (Throwable ex2) {
                                        ex.addSuppressed(ex2);
                                    }
                                }
                                throw ex;
                            }
                            if (gZIPInputStream != null) {
                                gZIPInputStream.close();
                            }
                        } catch (Throwable ex3) {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Throwable ex4) {
                                    ex3.addSuppressed(ex4);
                                }
                            }
                            throw ex3;
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                } else {
                    // A redirect response takes its URL from the Location header; the code does
                    // not check whether the header is present before building the URL.
                    response = new TransportBackend.Response(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
                }
                return response;
            }

            // Kind 5 reads every remaining cursor row and groups them by the id in column 0. For
            // example, rows (7, "a", "b") and (7, "c", "d") leave the map with key 7 holding a set
            // of two entries built from columns 1 and 2. The first row for an id creates its set,
            // and later rows add to that set.
            if (kind == 5) {
                Map map = (Map) target;
                Cursor cursor = (Cursor) obj;
                PayloadEncoding encoding = EventStore.DEFAULT_ENCODING;
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // The long id is boxed to a Long for the lookup and insert, so the map must be
                    // keyed by Long values for rows to land in existing sets.
                    Set set = (Set) map.get(id);
                    if (set == null) {
                        set = new HashSet();
                        map.put(id, set);
                    }
                    set.add(new EventStore.MetadataEntry(cursor.getString(1), cursor.getString(2), null));
                }
                return null;
            }

            // Any other kind falls to this branch and must hold an AdjustItem, whose kind bits are
            // toggled in the given configuration, which is then returned.
            AdjustItem adjustItem = (AdjustItem) target;
            DeviceConfig conf = (DeviceConfig) obj;
            Intrinsics.checkNotNullParameter(adjustItem, "this$0");
            Intrinsics.checkNotNullParameter(conf, "conf");
            // Toggle the item's flag bits in the configuration.
            if (MiscUtilsKt.hasFlag(conf.flags, adjustItem.kind)) {
                int flags = conf.flags;
                conf.flags = ~adjustItem.kind & flags;
            } else {
                int flags = conf.flags;
                conf.flags = adjustItem.kind | flags;
            }
            return conf;
        } catch (Throwable thrown) {
            // The generic type is inferred as an unchecked exception here, so the original
            // throwable, checked or not, leaves apply() as it was thrown.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void subscribeStream(StreamEmitter emitter) {
        // Connects one stream subscriber to device control changes. A forwarder is added to the
        // listener list kept for this control's id in the handle's registry, and the list is
        // created on first use.
        TunableControl tunableControl = (TunableControl) target;
        TunableControl companion = TunableControl.Companion;
        Intrinsics.checkNotNullParameter(tunableControl, "this$0");
        ChangeEventForwarder forwarder = new ChangeEventForwarder(emitter, tunableControl);
        VideoDevice$Control$Handle handle = (VideoDevice$Control$Handle) tunableControl.device;
        handle.registry.listeners.getOrPut(handle.control.id, new ArrayList<>()).add(forwarder);
        UnsubscribeAction unsubscribeAction = new UnsubscribeAction(tunableControl, forwarder);
        // An unsubscribe action for the same forwarder is attached to the emitter through a
        // cancellable handle, tying removal of the listener to the subscription's disposal.
        DisposableRefs.set((CreatedObservable.CreateEmitter) emitter, new CancellableHandle(unsubscribeAction));
    }

    @Override
    public TaskResult thenOnSuccess(Object obj) {
        com.google.firebase.remoteconfig.internal.a_2.a_3 result = (com.google.firebase.remoteconfig.internal.a_2.a_3) target;
        ConfigSnapshot configSnapshot = (ConfigSnapshot) obj;
        int[] durations = com.google.firebase.remoteconfig.internal.a_2.j_3;
        // Returns a task that is already completed with the target object; the incoming snapshot
        // does not change the result.
        return TaskResults.completed(result);
    }

    @Override
    public Object then(TaskResult task) {
        // Kind 7 runs after a crash report was queued for sending. A failed task is logged as a
        // warning and yields FALSE, and no files are removed in that case.
        if (kind == 7) {
            ReportSender reportSender = (ReportSender) target;
            Objects.requireNonNull(reportSender);
            if (!task.isSuccessful()) {
                Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
                return Boolean.FALSE;
            }

            SessionReport sessionReport = (SessionReport) task.getResult();
            sessionReport.sessionId();
            Log.isLoggable("FirebaseCrashlytics", 3);
            ReportFiles reportFiles = reportSender.reportFiles;
            // On success, files matching the report's session id are collected from the priority,
            // native and regular report directories and combined into one list, and each one is
            // deleted. The result of each delete is not checked, so TRUE is returned even if a
            // file remained.
            SessionFileFilter filter = new SessionFileFilter(sessionReport.sessionId());
            List[] lists = new List[3];
            lists[0] = ReportFiles.listFiles(reportFiles.priorityReportsDir, filter);
            lists[1] = ReportFiles.listFiles(reportFiles.nativeReportsDir, filter);
            lists[2] = ReportFiles.listFiles(reportFiles.reportsDir, filter);
            for (File file : (List<File>) ReportFiles.combine(lists)) {
                file.delete();
            }
            return Boolean.TRUE;
        }
        // Any other kind must hold a CountDownLatch, and counting it down releases a thread
        // waiting on that latch once this task completes.
        CountDownLatch countDownLatch = (CountDownLatch) target;
        ExecutorService executorService = ExecutorUtils.EXECUTOR;
        countDownLatch.countDown();
        return null;
    }

    @Override
    public void handle(ComponentSource source) {
        // When the deferred component becomes available, its native provider is stored in the
        // shared reference so later readers of providerRef see it.
        DeferredNative deferredNative = (DeferredNative) target;
        Objects.requireNonNull(deferredNative);
        Log.isLoggable("FirebaseCrashlytics", 3);
        deferredNative.providerRef.set((NativeProvider) source.get());
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        // Kind 12 summarizes the aspect ratio preference. A missing selection is replaced by the
        // ratio parsed from "0", and the formatted ratio text is used as a key into the label map.
        if (kind == 12) {
            AspectRatioListPreference this$0 = (AspectRatioListPreference) target;
            AspectRatioListPreference ratioPreference = (AspectRatioListPreference) preference;
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            AspectRatio selectedRatio = ratioPreference.selectedRatio;
            if (selectedRatio == null) {
                selectedRatio = MiscUtilsKt.parseRatio("0");
            }

            CharSequence charSequence = this$0.labels.get(MiscUtilsKt.formatRatio(selectedRatio));
            // If no label is registered for that key, the formatted ratio itself is shown, so the
            // summary is always non-null.
            return charSequence == null ? MiscUtilsKt.formatRatio(selectedRatio) : charSequence;
        }

        // Any other kind must hold an AudioSourcePreference, and its summary describes the
        // selected device or falls back to a fixed text when nothing is selected.
        AudioSourcePreference audioPreference = (AudioSourcePreference) target;
        AudioSourcePreference sourcePreference = (AudioSourcePreference) preference;
        Intrinsics.checkNotNullParameter(audioPreference, "this$0");
        AudioDeviceInfo selectedDevice = sourcePreference.selectedDevice;
        return selectedDevice != null ? audioPreference.describeDevice(selectedDevice) : "No Audio Device";
    }

    @Override
    public void subscribeValue(ValueEmitter subject) {
        // Sets up a single-value photo subscription. The image-available listener is registered
        // with the photo's handler, so image callbacks arrive on that handler's thread, and a
        // cancel listener is attached to the emitter through a cancellable handle.
        PhotoItem photoItem = (PhotoItem) target;
        int defaultIndex = PhotoItem.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(photoItem, "this$0");
        Logger.DEFAULT.debug("subscribe to take photo", new Object[0]);
        photoItem.imageReader.setOnImageAvailableListener(new ImageEmitterListener(photoItem, subject), photoItem.handler);
        CancelSignalListener cancelSignalListener = new CancelSignalListener(photoItem);
        DisposableRefs.set((CreatedSingle.CreateEmitter) subject, new CancellableHandle(cancelSignalListener));
    }

    @Override
    public void accept(Object obj) {
        int index = kind;
        int i = 0;
        switch (index) {
            case 11:
                // Kinds 11 and 13 append the received list to their adapter; addAll keeps any
                // items already there.
                ArrayAdapter arrayAdapter = (AspectRatioListPreference.RatioAdapter) target;
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(arrayAdapter, "$adapter");
                arrayAdapter.addAll(list);
                break;
            case 13:
                ArrayAdapter arrayAdapter2 = (AspectRatioListPreference.RatioEntryAdapter) target;
                List list2 = (List) obj;
                Intrinsics.checkNotNullParameter(arrayAdapter2, "$adapter");
                arrayAdapter2.addAll(list2);
                break;
            case 17:
                AdjustSlider aSlider = (AdjustSlider) target;
                Pair pair = (Pair) obj;
                TunableControl companion = TunableControl.Companion;
                Intrinsics.checkNotNullParameter(aSlider, "$adjustSlider");
                // The event kind is matched by its ordinal, so reordering the ControlChange.Kind
                // constants would change which branch runs. Ordinal 0 sets the slider value, 3
                // replaces the lower bound, 4 replaces the upper bound, and any other ordinal only
                // logs a warning.
                ControlChange.Kind eventType = (ControlChange.Kind) pair.first;
                short value = ((Number) pair.second).shortValue();
                int ordinal = eventType.ordinal();
                if (ordinal == 0) {
                    aSlider.setValue(value);
                } else if (ordinal == 3) {
                    // Only the lower bound changes; the old upper bound and step are kept and
                    // reapplied through withStep. For example, a range 0..100 with step 5 and
                    // value 10 becomes 10..100 with step 5.
                    aSlider.setValueRanges(MiscUtilsKt.withStep(new IntSpan(value, aSlider.getValueRanges().last), aSlider.getValueRanges().step));
                } else if (ordinal != 4) {
                    String message = "Unsupported change control event: " + eventType + " " + (int) value;
                    Object[] args = new Object[i];
                    Logger.DEFAULT.warn(message, args);
                } else {
                    aSlider.setValueRanges(MiscUtilsKt.withStep(new IntSpan(aSlider.getValueRanges().first, value), aSlider.getValueRanges().step));
                }
                break;
            case 20:
                CameraControls bBinding = (CameraControls) target;
                NotificationQueue.QueueChanged qChanged = (NotificationQueue.QueueChanged) obj;
                int defaultState = TVOverlayFragment.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(bBinding, "$binding");
                // The event's content is not read; the queue singleton's state decides visibility,
                // where 8 is View.GONE for an empty queue and i (still 0) is View.VISIBLE
                // otherwise.
                bBinding.settingsButton.setVisibility(NotificationQueue.INSTANCE.isQueueEmpty() ? 8 : i);
                break;
            case 21:
                UsbService usbService = (UsbService) target;
                UsbDeviceInfo usbInfo = (UsbDeviceInfo) obj;
                int unusedFlag = UsbService.LocalBinder.UNUSED_FLAG;
                Intrinsics.checkNotNullParameter(usbService, "this$0");
                // The reader must already be initialized; if it is not, an uninitialized property
                // exception is thrown before the flag is set. Setting hasPendingStart marks that
                // the reader should start, and the received device info is not read.
                VideoStreamReader reader = usbService.videoStreamReader;
                if (reader == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("videoStreamReader");
                    throw null;
                }
                reader.hasPendingStart = true;
                break;
            default:
                // The default branch covers kind 23. The error is recorded with Firebase
                // Crashlytics first, then the status text shows the device error message if the
                // view exists.
                VRMain vRMain = (VRMain) target;
                Throwable error = (Throwable) obj;
                Intrinsics.checkNotNullParameter(vRMain, "this$0");
                FirebaseCrashlytics.getInstance().recordException(error);
                TextView textView = vRMain.statusText;
                if (textView != null) {
                    textView.setText(pl.seltavan.R.string.usb_device_error_msg);
                    break;
                }
                break;
        }
    }

    @Override
    public void finished(SXRAnimation animation) {
        // Kind 22 notifies the finish callback, skipping it when it is null.
        if (kind == 22) {
            FinishCallback status = (FinishCallback) target;
            int DEFAULT_VALUE = FadeNode.DEFAULT_VALUE;
            if (status != null) {
                status.onFinished();
            }
        } else {
            // Any other kind must hold a View, and the follow-up action is posted to the view's
            // queue so it runs on the UI thread after the current work rather than inside the
            // animation callback.
            View view = (View) target;
            view.post(new ViewPostAction(view));
        }
    }

    public void publishValue(float value) {
        // Publishes the value paired with its item to the shared LUT subject, so every observer of
        // that subject receives each update.
        LutItem lutItem = (LutItem) target;
        LutStorage.Companion companion = LutStorage.Companion;
        Intrinsics.checkNotNullParameter(lutItem, "$meta");
        LutStorage.lutSubject.emit(new Pair<>(lutItem, value));
    }

    public void onShowChanged(boolean value) {
        TuningPanel tuningPanel = (TuningPanel) target;
        int defaultIndex = OverlayFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(tuningPanel, "$tuningBinding");
        // Showing the panel fades its background from fully opaque (255) to transparent (0), and
        // hiding it fades the other way. The animator sets the background drawable's alpha and
        // starts immediately with its default duration.
        if (value) {
            ObjectAnimator.ofInt(((ConstraintLayout) tuningPanel.rootLayout).getBackground(), "alpha", 255, 0).start();
        } else {
            ObjectAnimator.ofInt(((ConstraintLayout) tuningPanel.rootLayout).getBackground(), "alpha", 0, 255).start();
        }
    }

    // Rethrows checked exceptions from interface methods that do not declare them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is rethrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees that control ends there.
        throw (T) thrown;
    }
}
