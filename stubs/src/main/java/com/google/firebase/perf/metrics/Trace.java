/*
 * Stand-in for a trace of Firebase Performance Monitoring (com.google.firebase:firebase-perf, not
 * served on Maven Central): it keeps its attributes and metrics in memory.
 */
package com.google.firebase.perf.metrics;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new ConcurrentHashMap<>();
    private final Map<String, Long> metrics = new ConcurrentHashMap<>();
    private volatile boolean stopped;

    /** Made started by FirebasePerformance.startTrace. */
    public Trace(@NonNull String name) {
        this.name = name;
    }

    public void putAttribute(@NonNull String attribute, @NonNull String value) {
        attributes.put(attribute, value);
    }

    public void putMetric(@NonNull String metricName, long value) {
        metrics.put(metricName, value);
    }

    public void stop() {
        stopped = true;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** 0 for a metric never put. */
    public long getLongMetric(@NonNull String metricName) {
        Long value = metrics.get(metricName);
        return value == null ? 0 : value;
    }

    public boolean isStopped() {
        return stopped;
    }
}
