/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics; the versions that go
 * with the ktx helpers the app calls are not served on Maven Central). It sends nothing: it keeps
 * in memory the events and user properties logged while collection is on, for tests to read back.
 */
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();
    private final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<>());
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /** The one instance (the SDK's takes a Context; this one keeps nothing per app). */
    @NonNull
    public static FirebaseAnalytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        if (collectionEnabled) {
            loggedEvents.add(new Pair<>(name, params));
        }
    }

    /** A null value clears the property. */
    public void setUserProperty(@NonNull String name, @Nullable String value) {
        if (!collectionEnabled) {
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Read-back: (event name, parameters) in the order logged (a test may clear it). */
    @NonNull
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    /** Read-back: the user properties set. */
    @NonNull
    public Map<String, String> getUserProperties() {
        return userProperties;
    }

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String SCREEN_NAME = "screen_name";

        private Param() {
        }
    }
}
