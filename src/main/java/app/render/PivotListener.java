/*
 * Update listener whose constructor fixes its behavior: built with a FrameRecorderRenderer it
 * reposts handler message 2 on every update, and built with a SpriteAnimator it keeps the pivot
 * within bounds taken from maxPivotX and maxPivotY.
 */
package app.render;

import android.graphics.PointF;

public final class PivotListener implements q0.b_2.j_2 {
    public final int kind;
    public final Object owner;

    public PivotListener(FrameRecorderRenderer owner) {
        this.kind = 0;
        this.owner = owner;
    }

    public PivotListener(SpriteAnimator owner) {
        this.kind = 1;
        this.owner = owner;
    }

    @Override // q0.b_2.j_2
    public final void a(q0.b_2 animation, float value, float velocity) {
        switch (this.kind) {
            case 0: {
                GlRenderer renderer = (FrameRecorderRenderer) this.owner;
                // Removing before posting leaves at most one message 2 queued, however often
                // updates arrive.
                renderer.handler.removeMessages(2);
                renderer.handler.obtainMessage(2, 0, 0).sendToTarget();
                return;
            }
            default: {
                SpriteAnimator animator = (SpriteAnimator) this.owner;
                float maxX = animator.maxPivotX();
                q0.b_2 pivotXAnimation = animator.pivotXAnimation;
                // While f is set, the X animation gets h = -maxX and g = maxX; otherwise pivot.x
                // and transform.offsetX go through d.a_2.d with those bounds, e.g. -50 and 50 for
                // a maxX of 50.
                if (pivotXAnimation.f) {
                    pivotXAnimation.h = -maxX;
                    pivotXAnimation.g = maxX;
                } else {
                    PointF pivot = animator.pivot;
                    float x = pivot.x;
                    float minX = -maxX;
                    pivot.x = d.a_2.d(x, minX, maxX);
                    Transform transform = animator.transform;
                    transform.offsetX = d.a_2.d(transform.offsetX, minX, maxX);
                }
                // The Y bounds change only while f is set; pivot.y is never adjusted here.
                if (animator.pivotYAnimation.f) {
                    float maxY = animator.maxPivotY();
                    q0.b_2 pivotYAnimation = animator.pivotYAnimation;
                    pivotYAnimation.h = -maxY;
                    pivotYAnimation.g = maxY;
                }
                return;
            }
        }
    }
}
