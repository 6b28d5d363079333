/*
 * Collects many unrelated callbacks in one class: each instance pairs a target object with an
 * integer kind, and each method casts target to the type it needs. Methods that switch pick their
 * branch by kind, and unlisted kinds take the default branch; the other methods ignore kind and
 * use target directly. The branches serve reactive pipelines, activity and permission results,
 * slider and preference text, background tasks, keyboard content commits, analytics wiring and
 * native device status events. A kind paired with the wrong target type fails with
 * ClassCastException at the cast, so creators must pass matching pairs.
 */
package app.input;

import app.bridge.CallableTasks;
import app.bridge.MultiCallback;
import app.binding.DeviceApiAction;
import app.binding.UsbDeviceActivity;
import app.camera.settings.AspectRatio;
import app.camera.settings.DeviceConfig;
import app.camera.settings.SettingsFragment;
import app.capture.DigitalVideoRecorder;
import app.lut.LutStorage;
import app.lut.MetaLut;
import app.analytics.AnalyticsLogger;
import app.listeners.MainSettingsFragment;
import app.render.SurfaceRenderer;
import app.render.VideoStreamRenderer;
import app.schedulers.Schedulers;
import app.usb.AudioRouter;
import app.usb.DeviceVolumeFunction;
import app.dispatch.ConfigHandler;
import app.dispatch.DispatchTask;
import app.func.Function1;
import app.util.device.CameraUtils;
import crashlytics.AnalyticsReceiver;
import crashlytics.Dispatcher;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger2;
import holder.DeviceHolder;
import tuning.ExposureTime;
import tuning.WhiteBalance;
import rx.Emitter;
import rx.Initializer;
import rx.Observable;
import v8.Pair;
import audio.AudioStream;

import connector.AnalyticsConnector;
import content.ContentInfo;
import content.Views;
import database.DatabaseHandle;
import pl.seltavan.databinding.WhiteBalanceBinding;
import deferred.Deferred;
import deferred.ValueProvider;
import emitters.ErrorEmitter;
import eventlog.BlockingEventLogger;
import events.Event;
import functions.Consumer;
import functions.Observer;
import mapping.Mapper;
import observables.SwitchMapObservable;
import operators.CreateSingle;
import operators.FlatMappedSingle;
import operators.MappedSingle;
import origin.OriginEventLogger;
import persistence.EventStore;
import persistence.MetricsStore;
import receivers.BreadcrumbReceiver;
import runtime.EventContext;
import scheduling.ContextRescheduler;
import scheduling.UploadTask;
import sync.Guard;
import tasks.Callback;
import tasks.ErrorListener;
import tasks.Task;
import text.HtmlApi24;
import threads.Executors;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.c0_2;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import androidx.room.rxjava3.EmptyResultSetException;

import com.google.firebase.perf.config.RemoteConfigManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import pl.seltavan.OverlayFragment;
import pl.seltavan.config.ConfigurationViewModel;
import pl.seltavan.config.prefs.AspectRatioListPreference;
import pl.seltavan.config.prefs.AudioSourcePreference;
import pl.seltavan.config.prefs.RelativePathPreference;
import pl.seltavan.config.prefs.SingleChoicePreference;
import pl.seltavan.jni.AudioStreamInfo;
import pl.seltavan.jni.ControlChangeListener;
import pl.seltavan.jni.StatusListener;
import pl.seltavan.jni.VideoDevice;
import pl.seltavan.usb.UsbService;
import pl.seltavan.visuals.AdjustSlider;
import pl.seltavan.visuals.ShutterButton;

// Shared callback object; kind selects which behaviour a call performs on target.
public final class ActionHandler implements CommitSink, Mapper, Initializer, Guard.CriticalSection, Deferred.Handler, Callback, ErrorListener, ActivityResultCallback, Consumer, Preference.SummaryProvider, Observer, StatusListener, AdjustSlider.ValueFormatter {


    /**
     * Read only by the switching methods; a value not listed in a method's cases runs that
     * method's default branch, so kind 1 passed to accept treats target as a
     * UsbService.LocalBinder.
     */
    private final int kind;
    /**
     * Cast on every call; its type must match what kind, or the method when it does not switch,
     * expects.
     */
    private final Object target;

    public ActionHandler(Object object, int kind) {
        this.kind = kind;

        this.target = object;
    }

    @Override
    public final Object apply(Object object) {

        // Kind 1 runs a DispatchTask, kind 19 builds a LUT observable for a renderer, and any
        // other kind measures volume through an AudioRouter.
        switch (kind) {

            case 1 -> { // DispatchTask
                DispatchTask dispatchTask = (DispatchTask) target;
                DatabaseHandle handle = (DatabaseHandle) object;
                // The DatabaseHandle argument is only cast, never read; the task runs and null is
                // returned.
                dispatchTask.execute();
                return null;
            }
            case 19 -> { // VideoStreamRenderer
                VideoStreamRenderer videoStreamRenderer = (VideoStreamRenderer) target;
                DeviceConfig deviceConfig = (DeviceConfig) object;

                Intrinsics.checkNotNullParameter(videoStreamRenderer, "this$0");

                MetaLut meta = deviceConfig.rangeSpec;

                Observable observableBlocking;
                // Without a range spec no LUT is loaded, and the caller gets an observable of
                // DeviceHolder.EMPTY instead.
                if (meta == null) {
                    observableBlocking = Observable.just(DeviceHolder.EMPTY);
                } else {
                    LutStorage lutStorage = videoStreamRenderer.lutStorage;

                    Intrinsics.checkNotNullParameter(lutStorage, "storage");

                    MultiCallback action = new MultiCallback(lutStorage, meta, 12);

                    // The LUT is read by a CreateSingle over the storage action on
                    // Schedulers.trampoline, mapped through ConfigHandler.INSTANCE, then
                    // flat-mapped with a MultiCallback over the renderer and config; converting to
                    // an Observable gives both branches the same return type.
                    MappedSingle source = new MappedSingle(new CreateSingle(action).subscribeOn(Schedulers.trampoline), ConfigHandler.INSTANCE);
                    MultiCallback multiCallback = new MultiCallback(videoStreamRenderer, deviceConfig, 10);

                    Observable flatMapObservable = new FlatMappedSingle(source, multiCallback, null).toObservable();

                    observableBlocking = flatMapObservable;

                }

                return observableBlocking;

            }

            default -> { // AudioRouter
                AudioRouter audioRouter = (AudioRouter) target;

                AudioStream audioStream = (AudioStream) object;

                Intrinsics.checkNotNullParameter(audioRouter, "this$0");

                Logger2.log.debug("measure volume for %s", audioStream);

                // Only AudioStreamInfo streams are measured live; any other stream, null included,
                // yields one two-element float array, which Java fills with zeros.
                if (audioStream instanceof AudioStreamInfo) {

                    TimeUnit unit = TimeUnit.MILLISECONDS;

                    Observable source = Observable.ticks();

                    DeviceVolumeFunction deviceVolumeFunction = new DeviceVolumeFunction(audioRouter, audioStream, 0);
                    // Each tick of Observable.ticks() goes to a DeviceVolumeFunction bound to this
                    // router and stream, inside a SwitchMapObservable.
                    Observable flatMapObservable = new SwitchMapObservable(source, deviceVolumeFunction);

                    return flatMapObservable;

                } else {
                    return Observable.just(new float[2]);
                }
            }

        }

    }

    @Override
    public final void accept(Object object) {

        // Kind 11 re-enables the record button, kinds 18 and 20 forward an error to a handler, and
        // any other kind passes the error to a UsbService.LocalBinder.
        switch (kind) {
            case 11 -> { // OverlayFragment
                View view = (ShutterButton) target;

                Pair pair = (Pair) object;

                int defaultValue = OverlayFragment.DEFAULT_VALUE;

                Intrinsics.checkNotNullParameter(view, "$recButton");

                // The Pair's contents are not read; its arrival alone turns the button back on.
                view.setEnabled(true);
            }
            case 18 -> { // DigitalVideoRecorder

                ErrorEmitter handler = (ErrorEmitter) target;

                Throwable error = (Throwable) object;

                DigitalVideoRecorder.Companion companion = DigitalVideoRecorder.Companion;

                handler.onError(error);
            }

            case 20 -> { // SurfaceRenderer

                SurfaceRenderer surfaceRenderer = (SurfaceRenderer) target;

                Throwable error = (Throwable) object;

                Intrinsics.checkNotNullParameter(surfaceRenderer, "this$0");

                // The callback is fetched from the renderer's thread on every call, so whichever
                // callback is current receives the error; a null error fails the check below
                // first.
                Function1 function1 = surfaceRenderer.thread.errorCallback;

                Intrinsics.checkNotNullExpressionValue(error, "e");

                function1.apply(error);

            }

            default -> { // UsbService.LocalBinder
                UsbService.LocalBinder localBinder = (UsbService.LocalBinder) target;

                Throwable error = (Throwable) object;

                int defaultValue = UsbService.LocalBinder.DEFAULT_VALUE;

                Intrinsics.checkNotNullParameter(localBinder, "this$0");

                Intrinsics.checkNotNullExpressionValue(error, "throwable");

                localBinder.handleError(error);
            }
        }

    }

    @Override
    public final void subscribe(Emitter emitter) throws Exception {

        // Kind is ignored; target must be a Callable and the emitter a CreateSingle.EmitterImpl,
        // or the cast throws.
        Callable callable = (Callable) target;

        Object EMPTY_VALUE = CallableTasks.sentinel;

        try {
            // Only EmptyResultSetException goes to onError; any other exception from call()
            // escapes subscribe itself, as its throws clause allows.
            Object obj = callable.call();

            ((CreateSingle.EmitterImpl) emitter).onSuccess(obj);

        } catch (EmptyResultSetException e) {
            ((CreateSingle.EmitterImpl) emitter).onError(e);
        }

    }

    @Override
    public final void onActivityResult(Object object) {

        // Kinds 10 and 12 react to a single permission answer, kind 13 to a settings activity
        // result, and any other kind to a map of permission answers.
        switch (kind) {
            case 10 -> { // UsbDeviceActivity
                UsbDeviceActivity usbDeviceActivity = (UsbDeviceActivity) target;

                Boolean granted = (Boolean) object;

                int defaultValue = UsbDeviceActivity.DEFAULT_VALUE;

                Intrinsics.checkNotNullParameter(usbDeviceActivity, "this$0");

                Intrinsics.checkNotNullExpressionValue(granted, "granted");

                // A denial does nothing; a grant asks the USB service to run a DeviceApiAction of
                // kind 1 for this activity.
                if (granted.booleanValue()) usbDeviceActivity.getUsbService().runAction(new DeviceApiAction(usbDeviceActivity, 1));

            }

            case 12 -> { // pl.seltavan.config.ConfigurationViewModel.PermissionListener

                ConfigurationViewModel.PermissionListener permissionListener = (ConfigurationViewModel.PermissionListener) target;

                Boolean granted = (Boolean) object;

                Intrinsics.checkNotNullParameter(permissionListener, "this$0");

                Intrinsics.checkNotNullExpressionValue(granted, "granted");

                if (granted.booleanValue()) {

                    // On a grant the preference gets a0(true), then the string in preference.l is
                    // passed to logPreference with true; a denial leaves both untouched.
                    permissionListener.preference.a0(true);

                    AnalyticsLogger analyticsLogger = AnalyticsLogger.INSTANCE;

                    String str = permissionListener.preference.l;

                    Intrinsics.checkNotNullExpressionValue(str, "pref.key");

                    analyticsLogger.logPreference(str, true);

                }

            }

            case 13 -> { // SettingsFragment
                SettingsFragment settingsFragment = (SettingsFragment) target;

                ActivityResult activityResult = (ActivityResult) object;

                int defaultIndex = SettingsFragment.DEFAULT_INDEX;

                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");

                // The outcome rests only on these two preference checks, not on the returned
                // ActivityResult.
                if (settingsFragment.getPreferences().isPipSupported() && settingsFragment.getPreferences().isPipAllowed()) {

                    SwitchPreference switchPreference = (SwitchPreference) settingsFragment.findPreference("pref_picture_in_picture");

                    // findPreference yields null when the key is absent, so the call is skipped
                    // then.
                    if (switchPreference != null) switchPreference.a0(true);

                }
            }

            default -> { // MainSettingsFragment
                MainSettingsFragment mainSettingsFragment = (MainSettingsFragment) target;

                Map map = (Map) object;

                int defaultValue = MainSettingsFragment.DEFAULT_VALUE;

                Intrinsics.checkNotNullParameter(mainSettingsFragment, "this$0");

                Intrinsics.checkNotNullExpressionValue(map, "permissions");

                // true when every requested permission was granted
                boolean z = true;

                // An empty map leaves z true, so asking for nothing counts as all granted.
                // Example: {a to TRUE, b to FALSE} sets z false at b and stops; a null value also
                // fails areEqual and counts as denied.
                if (!map.isEmpty()) {
                    Iterator it = map.entrySet().iterator();

                    while (it.hasNext()) {
                        if (!Intrinsics.areEqual(((Map.Entry) it.next()).getValue(), Boolean.TRUE)) {
                            z = false;
                            break;
                        }
                    }

                }

                if (z) {
                    // With everything granted, the auto-record checkbox gets a0(true) if it
                    // exists; both returns just end the method.
                    TwoStatePreference twoStatePreference = (CheckBoxPreference) mainSettingsFragment.findPreference("pref_record_auto");
                    if (twoStatePreference != null) {
                        twoStatePreference.a0(true);
                        return;
                    }
                    return;
                }
            }

        }

    }

    @Override
    public final CharSequence formatValue(int value) {

        // Kind 22 formats an exposure value and any other kind a white-balance value.
        switch (kind) {

            case 22 -> { // ExposureTime
                ExposureTime exposureTime = (ExposureTime) target;

                Objects.requireNonNull(exposureTime);

                // Short values become a unit fraction by integer division: 250 gives d = 0.025 and
                // 1/40, while 2400 gives d = 0.24 and 10000 / 2400 = 4, so 1/4. Zero and negatives
                // fail d > 0 and go to the decimal path, so the division never meets zero.
                double d = ((double) value) / 10000.0d;

                if (d > 0.0d && d <= 0.25d) {

                    CharSequence fromHtml;

                    String str = "<sup>1</sup>&frasl;<sub>" + (10000 / value) + "</sub>";

                    // API 24 and up use the flags overload; older platforms use single-argument
                    // Html.fromHtml.
                    if (Build.VERSION.SDK_INT >= 24) {

                        fromHtml = HtmlApi24.fromHtml(str, 63);

                    } else {

                        fromHtml = Html.fromHtml(str);

                    }

                    Intrinsics.checkNotNullExpressionValue(fromHtml, "{\n            val valueT\u2026L_MODE_COMPACT)\n        }");

                    return fromHtml;

                }

                // Other values show one decimal in the default locale, e.g. 5000 gives 0.5, which
                // some locales print as 0,5.
                String format = String.format(java.util.Locale.getDefault(), "%.01f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));

                Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");

                return format;

            }

            default -> { // WhiteBalance

                WhiteBalance whiteBalance = (WhiteBalance) target;

                WhiteBalanceBinding binding = whiteBalance.binding;

                CharSequence valueOf;

                // An unset binding throws, so this formatter must not run before the white-balance
                // view is bound.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }

                // With the auto toggle off the plain number is shown; with it on the text comes
                // from c0_2.c with the prefix "A " and the value.
                if (!((ToggleButton) binding.autoButton).isChecked()) {
                    valueOf = String.valueOf(value);
                } else {
                    valueOf = c0_2.c("A ", value);
                }
                return valueOf;

            }



        }

    }

    @Override
    public final Object run() {

        // Kinds 3 and 5 return what the store call yields, kind 4 resets metrics and returns null,
        // and any other kind reschedules saved contexts.
        switch (kind) {
            case 3 -> // EventStore
                {
                    return ((EventStore) target).cleanUp();
                }
            case 4 -> // UploadTask
                {
                    UploadTask uploadTask = (UploadTask) target;
                    uploadTask.metricsStore.reset();
                    return null;
                }
            case 5 -> // MetricsStore
                {
                    return ((MetricsStore) target).loadMetrics();
                }

            default -> {
                ContextRescheduler rescheduler;
                rescheduler = (ContextRescheduler) target;
                // Each active context loaded from the store is handed to the scheduler with the
                // argument 1.
                for (EventContext obj : rescheduler.store.loadActiveContexts()) rescheduler.scheduler.schedule(obj, 1);
                return null;
            }

        }

    }

    public final boolean commitContentInternal(InputContent inputContent, int flags, Bundle bundle) {


            // Kind is ignored; target is the View that receives the committed content.
            View view = (View) target;

            if (android.os.Build.VERSION.SDK_INT >= 25) {

                // Bit 1 of flags is InputConnection's read-URI-permission grant flag; only when it
                // is set is permission requested and the platform InputContentInfo added to the
                // extras.
                if ((flags & 1) != 0) {
                    try {
                        inputContent.info.requestPermission();
                    } catch (Exception e) {
                        // A false result lets ContentCommitConnection pass the commit to the
                        // wrapped connection.
                        Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                        return false;
                    }
                    InputContentInfo inputContentInfo = (InputContentInfo) inputContent.info.unwrap();
                    // The caller's bundle is copied rather than changed, and a new one is made
                    // when none was given.
                    if (bundle == null) {
                        bundle = new Bundle();
                    } else {
                        bundle = new Bundle(bundle);
                    }
                    bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
                }

            }

            ClipData clipData = new ClipData(inputContent.info.getDescription(), new ClipData.Item(inputContent.info.getContentUri()));
            // API 31 and up use the platform-backed builder and earlier versions the compat one,
            // both over the content's description and URI.
            ContentInfo.Builder builder = android.os.Build.VERSION.SDK_INT >= 31 ? new ContentInfo.PlatformBuilder(clipData, 2) : new ContentInfo.CompatBuilder(clipData, 2);
            builder.setLinkUri(inputContent.info.getLinkUri());
            builder.setExtras(bundle);
            // Success means performReceiveContent returned null; any non-null result reports
            // false.
            return Views.performReceiveContent(view, builder.build()) == null;


    }

    @Override
    public final void registerAnalyticsListener(ValueProvider provider) {

        // Kind is ignored; target is the Dispatcher whose breadcrumb source and event logger get
        // replaced.
        Dispatcher dispatcher = (Dispatcher) target;

        Objects.requireNonNull(dispatcher);

        Log.isLoggable("FirebaseCrashlytics", 3);

        AnalyticsConnector connector = (AnalyticsConnector) provider.get();

        OriginEventLogger originLogger = new OriginEventLogger(connector);

        AnalyticsReceiver receiver = new AnalyticsReceiver();

        // Registration is tried under origin "clx" first and, only if that yields no handle, under
        // "crash"; the warning is logged only when that fallback succeeds.
        AnalyticsConnector.Handle handle = connector.registerListener("clx", receiver);

        if (handle == null) {

            Log.isLoggable("FirebaseCrashlytics", 3);

            AnalyticsConnector.Handle crashHandle = connector.registerListener("crash", receiver);

            if (crashHandle != null) {

                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);

            }

            handle = crashHandle;

        }

        // With no handle from either origin nothing is rewired and a warning is logged instead.
        if (handle != null) {
            Log.isLoggable("FirebaseCrashlytics", 3);
            BreadcrumbReceiver breadcrumbReceiver = new BreadcrumbReceiver();
            TimeUnit unit = TimeUnit.MILLISECONDS;
            BlockingEventLogger blockingLogger = new BlockingEventLogger(originLogger);
            // Holding the dispatcher's monitor, each pending event is registered with the new
            // breadcrumb receiver before the receiver and the dispatcher are pointed at it and at
            // the blocking logger, so code that also locks the dispatcher sees replay and swap as
            // one step.
            synchronized (dispatcher) {
                Iterator it = dispatcher.pendingEvents.iterator();
                while (it.hasNext()) breadcrumbReceiver.register((Event) it.next());


                receiver.breadcrumbReceiver = breadcrumbReceiver;
                receiver.originReceiver = blockingLogger;
                dispatcher.breadcrumbSource = breadcrumbReceiver;
                dispatcher.eventLogger = blockingLogger;
            }
        } else {
            Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null);
        }

    }

    @Override
    public final CharSequence provideSummary(Preference preference) {

        switch (kind) {
            case 14 -> {  // AspectRatioListPreference
                AspectRatioListPreference aspectRatioListPreference = (AspectRatioListPreference) target;

                AspectRatioListPreference aspectRatioListPreference1 = (AspectRatioListPreference) preference;

                Intrinsics.checkNotNullParameter(aspectRatioListPreference, "this$0");

                Intrinsics.checkNotNullParameter(aspectRatioListPreference1, "preference");

                AspectRatio aspectRatio = aspectRatioListPreference1.selectedRatio;

                // A missing selection falls back to the ratio parsed from "0"; the label is looked
                // up by the formatted ratio, and that formatted text is returned when no label
                // exists.
                if (aspectRatio == null) aspectRatio = CameraUtils.parseAspectRatio("0");

                CharSequence charSequence = (CharSequence) aspectRatioListPreference.entryLabels.get(CameraUtils.formatAspectRatio(aspectRatio));

                return charSequence == null ? (CharSequence) CameraUtils.formatAspectRatio(aspectRatio) : charSequence;

            }
            case 15 -> { // AudioSourcePreference
                // Kinds 15 and 16 and the default delegate to static helpers, passing the target
                // and the preference being summarised.
                return (CharSequence) AudioSourcePreference.describeDevice((AudioSourcePreference) target, (AudioSourcePreference) preference);


            }
            case 16 -> { // RelativePathPreference

                return (CharSequence) RelativePathPreference.summaryOf((RelativePathPreference) target, (RelativePathPreference) preference);

            }

            default -> { // SingleChoicePreference
                return (CharSequence) SingleChoicePreference.summaryOf((SingleChoicePreference) target, (SingleChoicePreference) preference);
            }
        }
    }

    public final void postMeta(float strength) {

        MetaLut metaLut = (MetaLut) target;

        LutStorage.Companion companion = LutStorage.Companion;

        Intrinsics.checkNotNullParameter(metaLut, "$meta");

        // Kind is ignored; the target LUT and the boxed strength go as a pair onto the static
        // LutStorage.metaUpdates stream.
        LutStorage.metaUpdates.onNext(new Pair(metaLut, Float.valueOf(strength)));


    }

    @Override
    public final void onStatusEvent(int event, int id, int type, byte[] bArr) {

        VideoDevice videoDevice = (VideoDevice) target;

        Objects.requireNonNull(videoDevice);

        // Events 16 and 17 notify control listeners and event 18 unit listeners registered under
        // id; other events are ignored. type indexes ControlChangeType.values(), so an
        // out-of-range type throws ArrayIndexOutOfBoundsException. Example: event 17 with id 3
        // notifies each listener stored under 3 with the same type and bytes.
        switch (event) {
            case 16, 17 -> {
                // A null list means no listeners for this id, so nothing happens.
                List<ControlChangeListener> d = videoDevice.controlListeners.get(id, null);
                if (d != null) {
                    for (ControlChangeListener listener : d) {
                        listener.onControlChange(ControlChangeListener.ControlChangeType.values()[type], bArr);
                    }
                }
            }
            case 18 -> {
                List<ControlChangeListener> d2 = videoDevice.unitListeners.get(id, null);
                if (d2 != null) {
                    for (ControlChangeListener listener : d2) {
                        listener.onControlChange(ControlChangeListener.ControlChangeType.values()[type], bArr);
                    }
                }
            }
        }


    }

    @Override
    public final Object then(Task task) {

        // Kind is ignored; counting the target latch down releases threads awaiting it once its
        // count reaches zero. The task's result is not read.
        CountDownLatch doneSignal = (CountDownLatch) target;

        ExecutorService executorService = Executors.executor;

        doneSignal.countDown();

        return null;

    }

    @Override
    public final void onError(Exception e) {

        // Kind is ignored; the target manager and the error are passed on to
        // RemoteConfigManager.b.
        RemoteConfigManager.b((RemoteConfigManager) target, e);
    }


}
