/*
 * Bundles many small callbacks into one class: each shared static instance carries a kind code,
 * and every interface method switches on that code to pick the behaviour it runs. apply covers
 * database lookups, timeout exceptions, crash-report serialization, device-config edits and preset
 * lists; extract reads package metadata; read hands JSON parsing to ReportJsonParser; logLoopback,
 * onError and onInAppUpdateFailure send to logs and analytics. The only field is the final kind,
 * so no call changes an instance and the same constant can be used from several places.
 */
package app.dispatch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.JsonReader;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.play.core.install.InstallException;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.seltavan.jni.AudioStreamInfo;
import pl.seltavan.visuals.AdjustSlider;

import app.analytics.AnalyticsLogger;
import app.analytics.InstallErrorLogger;
import app.camera.settings.DeviceConfig;
import app.camera.settings.SettingsKeys;
import app.prefdialog.PreferenceDialog;
import arch.Converter;
import collections.ListUtils;
import components.VersionComponent;
import crashreport.ReportJsonParser;
import deferred.Deferred;
import deferred.Provider;
import eventstore.EventStore;
import features.FeatureFlags;
import logging.AppLog;
import mapping.ValueMapper;
import media.AudioStream;
import media.IdleStream;
import params.EventParams;
import presets.Preset;
import presets.PresetRegistry;
import providers.OptionalProvider;
import reactive.Combiner;
import reactive.Condition;
import reactive.Consumer;
import reactive.Observer;
import report.CrashReport;
import serialization.ReportSerializer;
import sqlite.SqlDatabase;
import streams.StreamUtils;
import tasks.FailureListener;
import tasks.PendingResult;
import tasks.TaskContinuation;
import tasks.TaskUtils;
import transport.PayloadEncoding;
import transport.PayloadTransformer;
import wrappers.Holder;

/**
 * Each method handles only some kinds and sends every other kind to its default branch, so the
 * constant a caller uses must match the interface it passes that constant as.
 */
public final class ConfigHandler implements Converter, EventStore.Operation, VersionComponent.Extractor, Deferred.Handler, ReportJsonParser.ObjectParser, PayloadTransformer, TaskContinuation, FailureListener, Observer, ValueMapper, Condition, Consumer, Combiner, AdjustSlider.ValueFormatter {
    /**
     * The number given to each constant selects the switch branch in whichever interface method
     * the caller invokes; the constant names describe that branch.
     */
    public static final ConfigHandler GET_VERSION = new ConfigHandler(0);
    public static final ConfigHandler IS_OPEN = new ConfigHandler(2);
    public static final ConfigHandler OPEN_DB_TIMEOUT = new ConfigHandler(4);
    public static final ConfigHandler LOCK_TIMEOUT = new ConfigHandler(5);
    public static final ConfigHandler TARGET_SDK_EXTRACTOR = new ConfigHandler(6);
    public static final ConfigHandler INSTALLER_EXTRACTOR = new ConfigHandler(7);
    public static final ConfigHandler FRAME_PARSER = new ConfigHandler(8);
    public static final ConfigHandler ELEMENT_PARSER = new ConfigHandler(9);
    public static final ConfigHandler ENTRY_PARSER = new ConfigHandler(10);
    public static final ConfigHandler FRAME_READER = new ConfigHandler(11);
    public static final ConfigHandler REPORT_TO_JSON_BYTES = new ConfigHandler(12);
    public static final ConfigHandler COMPLETED_TASK = new ConfigHandler(13);
    public static final ConfigHandler UPDATE_FAILURE_LOGGER = new ConfigHandler(14);
    public static final ConfigHandler RATIO_LABEL = new ConfigHandler(15);
    public static final ConfigHandler PROFILE_OF = new ConfigHandler(16);
    public static final ConfigHandler INT_TO_STRING = new ConfigHandler(17);
    public static final ConfigHandler STREAM_VALUE = new ConfigHandler(18);
    public static final ConfigHandler ENABLE_PROCESSING = new ConfigHandler(19);
    public static final ConfigHandler WRAP_PRESET = new ConfigHandler(20);
    public static final ConfigHandler APPEND_TO_BUILT_IN = new ConfigHandler(21);
    public static final ConfigHandler IS_FALSE = new ConfigHandler(22);
    public static final ConfigHandler LOG_ERROR = new ConfigHandler(23);
    public static final ConfigHandler LOOPBACK_LOGGER = new ConfigHandler(24);
    public static final ConfigHandler NUMBER_FORMATTER = new ConfigHandler(25);

    /**
     * Selector read by every switch in this class; set once in the constructor.
     */
    public final int kind;

    @Override
    public final Object apply(Object object) {
        // Kinds without their own case, such as STREAM_VALUE (18), reach default and cast the
        // input to AudioStream, so any other input type there fails with ClassCastException.
        switch (kind) {
            case 0:
                return ((SqlDatabase)object).getVersion();
            case 1: {
                SqlDatabase db = (SqlDatabase)object;
                return null;
            }
            case 2:
                return ((SqlDatabase)object).isOpen();
            // Kinds 4 and 5 never return a value: they wrap the given cause in a
            // SynchronizationException whose message names the wait that timed out, so the caller
            // receives a thrown exception.
            case 4: {
                Throwable ex = (Throwable)object;
                PayloadEncoding encoding = EventStore.ENCODING;
                throw new SynchronizationException("Timed out while trying to open db.", ex);
            }
            case 5: {
                Throwable ex = (Throwable)object;
                PayloadEncoding encoding = EventStore.ENCODING;
                throw new SynchronizationException("Timed out while trying to acquire the lock.", ex);
            }
            case 12: {
                CrashReport report = (CrashReport)object;
                // The report is encoded to a JSON string and then to UTF-8 bytes, so non-ASCII
                // text takes more bytes than characters.
                return ReportSerializer.JSON_ENCODER.encode(report).getBytes(Charset.forName("UTF-8"));
            }
            case 15:
                // The config's ratio is turned into a display label by FeatureFlags.labelOf.
                return FeatureFlags.labelOf(((DeviceConfig)object).ratio);
            case 16:
                return ((DeviceConfig)object).profile;
            case 17: {
                Integer integer = (Integer)object;
                String prefix = SettingsKeys.PREFIX;
                return Integer.toString(integer.intValue());
            }
            case 19: {
                DeviceConfig cfg = (DeviceConfig)object;
                // Sets bit 1 in place, keeps the other bits and returns the same object; e.g.
                // flags 4 becomes 5.
                cfg.flags |= 1;
                return cfg;
            }
            case 20: {
                Preset preset = (Preset)object;
                return new Holder<>(preset);
            }
            case 21: {
                List list = (List)object;
                PresetRegistry.Companion companion = PresetRegistry.Companion;
                List builtIn = PresetRegistry.BUILT_IN;
                // Combines the built-in preset list with the given list through ListUtils.plus,
                // built-in entries passed first.
                return ListUtils.plus(builtIn, list);
            }
            default:
                return StreamUtils.toValue((AudioStream)object);
        }
    }

    @Override
    public final void onError(Object object) {
        Throwable t = (Throwable)object;
        // The error goes to every tree in AppLog.TREES in array order; an empty array logs
        // nothing.
        Objects.requireNonNull(AppLog.DEFAULT);
        AppLog.Tree[] trees = AppLog.TREES;
        for (AppLog.Tree tree : trees) {
            tree.error(t);
        }
    }

    @Override
    public final String extract(Object object) {
        int currentKind = kind;
        // Both branches return this empty string instead of null when the data is missing, so
        // callers always get a string.
        String empty = "";
        switch (currentKind) {
            case 6: {
                ApplicationInfo pi = ((Context)object).getApplicationInfo();
                // targetSdkVersion is returned as decimal text, e.g. 33 becomes "33".
                return pi != null ? String.valueOf(pi.targetSdkVersion) : empty;
            }
            default: {
                Context context = (Context)object;
                String string = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                // When no installer is recorded the lookup yields null, which maps to the empty
                // string; otherwise the name passes through FirebaseCommonRegistrar.b before being
                // returned.
                return string != null ? FirebaseCommonRegistrar.b(string) : empty;
            }
        }
    }

    @Override
    public final Object logLoopback(Object object, Object object2) {
        AudioStream x = (AudioStream)object;
        AudioStream y = (AudioStream)object2;
        AppLog.DEFAULT.debug("turnOn() " + x + " + " + y);
        AnalyticsLogger analyticsLogger = AnalyticsLogger.instance;
        // Analytics is skipped only when both streams are idle; one active stream is enough to
        // send the event.
        if (!(x instanceof IdleStream) || !(y instanceof IdleStream)) {
            FirebaseAnalytics analytics = analyticsLogger.getAnalytics();
            EventParams params = new EventParams();
            if (x instanceof AudioStreamInfo) {
                Locale locale = Locale.US;
                Object[] args = new Object[2];
                AudioStreamInfo info = (AudioStreamInfo)x;
                args[0] = info.getSampleRate();
                args[1] = info.getChannelCount();
                // The label is sample rate followed by channel count, e.g. 48000 and 2 give "48000
                // 2CH"; Locale.US keeps the digits ASCII whatever the device locale.
                String s = String.format(locale, "%d %dCH", Arrays.copyOf(args, 2));
                params.put("primary", s);
                params.put("perf_mode", String.valueOf(info.getPerformanceMode()));
            } else {
                params.put("primary", "inactive");
            }
            if (y instanceof AudioStreamInfo) {
                Locale locale = Locale.US;
                Object[] args = new Object[2];
                AudioStreamInfo info = (AudioStreamInfo)y;
                args[0] = info.getSampleRate();
                args[1] = info.getChannelCount();
                String s = String.format(locale, "%d %dCH", Arrays.copyOf(args, 2));
                params.put("secondary", s);
                // Both branches write the same perf_mode key, so when both streams are
                // AudioStreamInfo the secondary's mode replaces the primary's.
                params.put("perf_mode", String.valueOf(info.getPerformanceMode()));
            } else {
                params.put("secondary", "inactive");
            }
            analytics.a("on_audio_loopback", params.bundle);
        }
        return x;
    }

    @Override
    public final void onInAppUpdateFailure(Exception ex) {
        if (ex instanceof InstallException) {
            AppLog.DEFAULT.warn("in-app check %s", ex.getMessage());
            AnalyticsLogger analyticsLogger = AnalyticsLogger.instance;
            InstallException installException = (InstallException)ex;
            analyticsLogger.logEvent("in_app_update", new InstallErrorLogger(installException));
        } else {
            AppLog.DEFAULT.warn("in-app check error: %s", ex.getMessage());
        }
    }

    public ConfigHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean negate(Object object) {
        Boolean bl = (Boolean)object;
        int requestCode = PreferenceDialog.REQUEST_CODE;
        return !bl;
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Kind 9 parses an element, 10 an entry, and every other kind, including FRAME_PARSER (8)
        // and FRAME_READER (11), a frame.
        switch (kind) {
            case 9:
                return ReportJsonParser.parseElement(jsonReader);
            case 10:
                return ReportJsonParser.parseEntry(jsonReader);
            default:
                return ReportJsonParser.parseFrame(jsonReader);
        }
    }

    @Override
    public final CharSequence format2(int n) {
        AdjustSlider.Companion companion = AdjustSlider.Companion;
        return String.valueOf(n);
    }

    @Override
    public final void setup(Provider provider) {
        ConfigHandler configHandler = OptionalProvider.NOOP_HANDLER;
    }

    @Override
    public final PendingResult toTask(Object object) {
        com.google.firebase.remoteconfig.internal.a_2.a_3 result = (com.google.firebase.remoteconfig.internal.a_2.a_3)object;
        return TaskUtils.forResult(null);
    }
}
