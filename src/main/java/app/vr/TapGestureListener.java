package app.vr;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.samsungxr.SXRMain;

import pl.seltavan.vr.VRActivity;

import app.log.AppLog;

/**
 * Handles touchpad taps.
 *<br><br>
 *<b>Supported touchpad events</b>
 * <ul style='padding-left:1em;'>
 *     <li>Double tap: resets the main camera rig.</li>
 *     <li>Single tap: only logged.</li>
 * </ul>
 */
public class TapGestureListener implements GestureDetector.OnDoubleTapListener {

    public final VRActivity activity;

    public TapGestureListener(VRActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        AppLog.instance.log("onSingleTapUp()", new Object[0]);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        SXRMain main = activity.vrMain;
        AppLog.instance.log("onDoubleTap()", new Object[0]);
        // Resets the rig of the current main scene. Returning true consumes the double tap.
        main.getSXRContext().getMainScene().getMainCameraRig().reset();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Returning false leaves the down, move and up events inside a double tap unhandled here.
        return false;
    }
}
