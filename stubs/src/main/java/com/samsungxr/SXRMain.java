/*
 * Stand-in for the Samsung XR engine's application main (com.samsungxr, no renderer here): the
 * callbacks that SXRActivity's frame loop and input call.
 */
package com.samsungxr;

import android.view.MotionEvent;

import com.samsungxr.io.SXRTouchPadGestureListener;

public class SXRMain {
    private SXRContext context;

    public void onInit(SXRContext context) {
        this.context = context;
    }

    public void onAfterInit() { }

    /** Called once a frame after the draw-frame listeners. */
    public void onStep() { }

    /** Returns true when Back was handled. */
    public boolean onBackPress() {
        return false;
    }

    public void onSingleTapUp(MotionEvent event) { }

    public void onSwipe(SXRTouchPadGestureListener.Action action, float velocityX) { }

    public SXRContext getSXRContext() {
        return context;
    }
}
