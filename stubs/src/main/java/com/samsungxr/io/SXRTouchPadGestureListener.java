/*
 * Stand-in for the Samsung XR engine's touchpad gesture listener (com.samsungxr, no renderer
 * here): a fling on the touchpad is reported to onSwipe as a swipe in its main direction.
 */
package com.samsungxr.io;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SXRTouchPadGestureListener implements GestureDetector.OnGestureListener {
    public enum Action { SwipeForward, SwipeBackward, SwipeUp, SwipeDown }

    public abstract boolean onSwipe(MotionEvent event, Action action, float velocityX, float velocityY);

    @Override public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        Action action = Math.abs(velocityX) >= Math.abs(velocityY)
                ? (velocityX > 0 ? Action.SwipeForward : Action.SwipeBackward)
                : (velocityY > 0 ? Action.SwipeDown : Action.SwipeUp);
        return onSwipe(up, action, velocityX, velocityY);
    }

    @Override public boolean onDown(MotionEvent event) { return true; }

    @Override public void onShowPress(MotionEvent event) { }

    @Override public boolean onSingleTapUp(MotionEvent event) { return false; }

    @Override public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) { return false; }

    @Override public void onLongPress(MotionEvent event) { }
}
