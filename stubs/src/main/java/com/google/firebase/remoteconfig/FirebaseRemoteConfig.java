/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served on Maven
 * Central). There is no server: it holds the in-app defaults only, and every fetch fails.
 */
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");

    private final Map<String, String> defaults = new ConcurrentHashMap<>();

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces the defaults; each value is kept as text (a byte array as the text it encodes). */
    @NonNull
    public Task<Void> setDefaultsAsync(@NonNull Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            Object value = entry.getValue();
            this.defaults.put(entry.getKey(), value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
        }
        return Tasks.forResult(null);
    }

    /** Completes as failed: there is no Remote Config server to fetch from. */
    @NonNull
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("no Remote Config server"));
    }

    /** "" for a key with no default. */
    @NonNull
    public String getString(@NonNull String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** 0 for a key with no default or a default that is not a whole number. */
    public long getLong(@NonNull String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** false for a key with no default. */
    public boolean getBoolean(@NonNull String key) {
        return TRUE_VALUES.contains(getString(key).trim().toLowerCase(Locale.ROOT));
    }
}
