/*
 * Drives a hover-to-click cursor. When the pointer hovers onto a view, a progress animation runs
 * on the controller's cursor, and when it finishes it clicks that view through FinishAction.
 * Leaving the view stops the animation and clears the progress. The animation handle is kept on
 * the CursorNode so that the exit event can stop the animation the enter event started.
 */
package app.feedback;

import android.view.MotionEvent;
import android.view.View;

import com.samsungxr.io.SXRCursorController;

import kotlin.jvm.internal.Intrinsics;
import pl.seltavan.vr.CursorShader;
import pl.seltavan.vr.VRMain;

public final class CursorHoverListener implements View.OnHoverListener {
    public final VRMain main;

    public CursorHoverListener(VRMain main) {
        this.main = main;
    }

    @Override // android.view.View.OnHoverListener
    public final boolean onHover(View view, MotionEvent motionEvent) {
        VRMain vrMain = this.main;
        Intrinsics.checkNotNullParameter(vrMain, "this$0");
        SXRCursorController cursorController = vrMain.cursorController;
        // The cursor must be a CursorNode; with no controller or no cursor, the event is not
        // handled.
        CursorNode cursorNode = (CursorNode) (cursorController != null ? cursorController.getCursor() : null);
        if (cursorNode == null) {
            return false;
        }
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_HOVER_ENTER) {
            if (action != MotionEvent.ACTION_HOVER_EXIT) {
                // Hover moves and any other actions are left unconsumed.
                return false;
            }
            cursorNode.getSXRContext().getAnimationEngine().stop(cursorNode.hoverAnimation);
            CursorShader.setProgress(cursorNode.getRenderData().getMaterial(), 0.0f);
        } else {
            FinishAction finishAction = new FinishAction(view, 1);
            CursorShader.ProgressAnimation progressAnimation = new CursorShader.ProgressAnimation(cursorNode);
            progressAnimation.setOnFinish(finishAction);
            cursorNode.hoverAnimation = progressAnimation.start(cursorNode.getSXRContext().getAnimationEngine());
        }
        return true;
    }
}
