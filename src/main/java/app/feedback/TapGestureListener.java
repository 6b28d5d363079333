/*
 * Routes confirmed taps from a GestureDetector into the VR scene. A double tap resets the main
 * camera rig. A single tap, reported only once a double tap is ruled out, is passed to the
 * activity's main object.
 */
package app.feedback;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.samsungxr.SXRMain;

import java.util.Objects;

import timber.log.Timber;

import pl.seltavan.vr.VRActivity;

public final class TapGestureListener implements GestureDetector.OnDoubleTapListener {
    public final VRActivity activity;

    public TapGestureListener(VRActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        SXRMain sxrMain = this.activity.main;
        // A missing main fails here with a NullPointerException instead of deeper in the call
        // chain.
        Objects.requireNonNull(sxrMain);
        Timber.d("onDoubleTap()");
        sxrMain.getSXRContext().getMainScene().getMainCameraRig().reset();
        return true;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        this.activity.main.onSingleTapUp(motionEvent);
        return true;
    }
}
