/*
 * Stand-in for the Samsung XR engine's event receiver (com.samsungxr, no renderer here): keeps the
 * listeners of an activity or a node.
 */
package com.samsungxr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SXREventReceiver {
    final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Object listener) {
        listeners.add(listener);
    }
}
