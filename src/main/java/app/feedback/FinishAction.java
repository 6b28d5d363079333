/*
 * Animation-finish callback whose behavior depends on kind. The target is read as a NodeDisabler
 * for kind 0 and as a View otherwise, so callers must pair each kind with the matching target type
 * or the cast fails.
 */
package app.feedback;

import android.view.View;

import com.samsungxr.animation.SXRAnimation;
import com.samsungxr.animation.SXROnFinish;

public final class FinishAction implements SXROnFinish {
    public final int kind;
    public final Object target;

    @Override
    public final void finished(SXRAnimation animation) {
        // kind 0 disables a node chain, any other kind clicks the target view
        switch (this.kind) {
            case 0:
                NodeDisabler nodeDisabler = (NodeDisabler) this.target;
                if (nodeDisabler == null) {
                    return;
                }
                nodeDisabler.disable();
                return;
            default:
                View view = (View) this.target;
                // Posting puts the click on the view's message queue instead of running it inside
                // the animation callback.
                view.post(() -> view.performClick());
                return;
        }
    }

    public FinishAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
