/* Stand-in for the Samsung XR engine's animation engine (com.samsungxr, no renderer here): steps the running animations each frame. */
package com.samsungxr.animation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SXRAnimationEngine {
    private final List<SXRAnimation> running = new CopyOnWriteArrayList<>();

    void start(SXRAnimation animation) {
        running.add(animation);
    }

    /** Stops the animation where it is, without its finish callback. */
    public void stop(SXRAnimation animation) {
        running.remove(animation);
    }

    /** Called by the frame loop with the seconds since the last frame. */
    public void step(float frameTime) {
        for (SXRAnimation animation : running) {
            if (animation.step(frameTime)) {
                running.remove(animation);
                if (animation.onFinish != null) animation.onFinish.finished(animation);
            }
        }
    }
}
