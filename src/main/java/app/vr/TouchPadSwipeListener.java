/*
 * Passes each touchpad swipe's action and horizontal velocity to the activity's VR main and
 * reports the swipe as handled. The vertical velocity and the event itself are ignored.
 */
package app.vr;

import android.view.MotionEvent;

import com.samsungxr.io.SXRTouchPadGestureListener;

import pl.seltavan.vr.VRActivity;

/**
 * Forwards touchpad swipes and their horizontal velocity to the activity's VR main.
 */
public class TouchPadSwipeListener extends SXRTouchPadGestureListener {

    public final VRActivity activity;

    public TouchPadSwipeListener(VRActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSwipe(final MotionEvent event, Action action,
                           final float velocityX, final float velocityY) {
        // vrMain is read at each swipe, so it must be non-null by then.
        activity.vrMain.onSwipe(action, velocityX);
        return true;
    }
}
