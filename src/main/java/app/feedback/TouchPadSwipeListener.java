/*
 * Forwards touchpad swipes to the activity's main object with the swipe direction and horizontal
 * velocity only; vertical velocity is dropped, and every swipe is reported as handled.
 */
package app.feedback;

import android.view.MotionEvent;

import com.samsungxr.io.SXRTouchPadGestureListener;

import pl.seltavan.vr.VRActivity;

public final class TouchPadSwipeListener extends SXRTouchPadGestureListener {
    public final VRActivity activity;

    public TouchPadSwipeListener(VRActivity activity) {
        this.activity = activity;
    }

    @Override // com.samsungxr.io.SXRTouchPadGestureListener
    public final boolean onSwipe(MotionEvent motionEvent, SXRTouchPadGestureListener.Action action, float velocityX, float velocityY) {
        this.activity.main.onSwipe(action, velocityX);
        return true;
    }
}
