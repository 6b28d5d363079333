/*
 * End-of-fling listener for a SpriteAnimator that logs the value the animation settled on and
 * writes it into the pivot, kind 0 into pivot.x and any other kind into pivot.y.
 */
package app.render;

public final class PivotFlingEndListener implements q0.b_2.i_2 {
    public final int kind;
    public final SpriteAnimator owner;

    public PivotFlingEndListener(SpriteAnimator owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // q0.b_2.i_2
    public final void a(q0.b_2 animation, boolean canceled, float value, float velocity) {
        switch (this.kind) {
            case 0:
                la.a_2.c.h("pivotXFling end " + value, new Object[0]);
                this.owner.pivot.x = value;
                return;
            default:
                la.a_2.c.h("pivotYFling end " + value, new Object[0]);
                this.owner.pivot.y = value;
                return;
        }
    }
}
