/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served on Maven
 * Central). It sends nothing: it keeps in memory what the app records, for tests to read back.
 */
package com.google.firebase.crashlytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recordedExceptions = new CopyOnWriteArrayList<>();
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final Map<String, Object> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** A non-fatal report. */
    public void recordException(@NonNull Throwable throwable) {
        recordedExceptions.add(throwable);
    }

    /** A line of the log that goes with the next report. */
    public void log(@NonNull String message) {
        logs.add(message);
    }

    public void setCustomKey(@NonNull String key, @Nullable String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(@NonNull String key, int value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(@NonNull String key, double value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(@NonNull String key, boolean value) {
        customKeys.put(key, value);
    }

    /** With collection off, reports are still kept: they would wait on the device until it is on. */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    /** Read-back: the exceptions recorded, oldest first (a test may clear it). */
    @NonNull
    public List<Throwable> getRecordedExceptions() {
        return recordedExceptions;
    }

    /** Read-back: the log lines, oldest first. */
    @NonNull
    public List<String> getLogs() {
        return logs;
    }

    /** Read-back: the custom keys and their last values. */
    @NonNull
    public Map<String, Object> getCustomKeys() {
        return customKeys;
    }
}
