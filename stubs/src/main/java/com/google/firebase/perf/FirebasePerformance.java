/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf, not served on
 * Maven Central). It sends nothing: it keeps in memory the traces started, for tests to read back.
 */
package com.google.firebase.perf;

import androidx.annotation.NonNull;

import com.google.firebase.perf.metrics.Trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    private final List<Trace> traces = new CopyOnWriteArrayList<>();
    private volatile boolean collectionEnabled = true;

    private FirebasePerformance() {
    }

    @NonNull
    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    /** A new trace, already started. */
    @NonNull
    public static Trace startTrace(@NonNull String name) {
        Trace trace = new Trace(name);
        INSTANCE.traces.add(trace);
        return trace;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }

    /** Read-back: the traces started, oldest first (a test may clear it). */
    @NonNull
    public List<Trace> getTraces() {
        return traces;
    }
}
