/*
 * Stand-in for the Samsung XR engine's listener base classes (com.samsungxr, no renderer here):
 * each callback does nothing unless overridden.
 */
package com.samsungxr;

import android.view.MotionEvent;

public class SXREventListeners {
    public static class ApplicationEvents {
        public void dispatchTouchEvent(MotionEvent event) { }
    }

    public static class TouchEvents {
        public void onEnter(SXRNode node, SXRPicker.SXRPickedObject picked) { }

        public void onExit(SXRNode node, SXRPicker.SXRPickedObject picked) { }
    }
}
