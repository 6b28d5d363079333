/*
 * Shows hover progress on the VR cursor. On hover enter it starts a progress animation with value
 * 1.5 on the owner's current cursor, and the animation fires a CallbackDispatcher for the hovered
 * view when it finishes. On hover exit it stops that animation and sets the cursor material's
 * progress back to 0.
 */
package app.vr;

import android.view.MotionEvent;
import android.view.View;

import app.callbacks.CallbackDispatcher;
import pl.seltavan.vr.CursorShader;
import pl.seltavan.vr.VRMain;

/**
 * Runs the cursor progress animation while a view is hovered and resets it when the hover ends.
 */
public final class CursorHoverListener2 implements View.OnHoverListener {
    public final VRMain owner;

    public CursorHoverListener2(VRMain owner) {this.owner = owner;}

    @Override
    public final boolean onHover(View view, MotionEvent event) {
        var th = this.owner;
        var cursorController = th.cursorController;
        // With no controller or no cursor the value is null and the event is reported as
        // unhandled. The cast requires the cursor to be a CursorNode.
        var control = (CursorNode) (cursorController == null ? null : cursorController.getCursor());
        var action = event.getAction();
        if (control == null) return false;
        switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER -> {
                var listener = new CallbackDispatcher(view);
                var progressAnimation = new CursorShader.ProgressAnimation(control, 1.5f)
                        .setOnFinish(listener).start(control.getSXRContext().getAnimationEngine());
                // The started animation is stored on the cursor so that the exit branch can find
                // and stop it.
                control.setFadeAnimation(progressAnimation);
            }
            case MotionEvent.ACTION_HOVER_EXIT -> {
                control.getSXRContext().getAnimationEngine().stop(control.getFadeAnimation());
                CursorShader.setProgress(control.getRenderData().getMaterial(), 0.0f);
            }
            // Other actions, such as ACTION_HOVER_MOVE, return false and stay unhandled.
            default -> {return false;}
        }
        return true;
    }
}
