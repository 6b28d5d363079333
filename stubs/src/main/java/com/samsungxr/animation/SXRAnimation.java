/*
 * Stand-in for the Samsung XR engine's animation (com.samsungxr, no renderer here): the engine
 * calls animate with the time elapsed (seconds, up to the duration) each frame, then the finish
 * callback once the duration is reached.
 */
package com.samsungxr.animation;

import com.samsungxr.SXRNode;

public abstract class SXRAnimation {
    protected final SXRNode mTarget;
    protected final float mDuration;
    SXROnFinish onFinish;
    private float elapsed;

    protected SXRAnimation(SXRNode target, float duration) {
        mTarget = target;
        mDuration = duration;
    }

    public SXRAnimation setOnFinish(SXROnFinish onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    public SXRAnimation start(SXRAnimationEngine engine) {
        engine.start(this);
        return this;
    }

    public abstract void animate(float elapsed);

    /** Returns true once the duration is reached. */
    boolean step(float frameTime) {
        elapsed = Math.min(elapsed + frameTime, mDuration);
        animate(elapsed);
        return elapsed >= mDuration;
    }
}
