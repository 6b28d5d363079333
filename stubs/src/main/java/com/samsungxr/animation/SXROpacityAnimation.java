/* Stand-in for the Samsung XR engine's opacity animation (com.samsungxr, no renderer here): moves the node material's opacity to a target. */
package com.samsungxr.animation;

import com.samsungxr.SXRMaterial;
import com.samsungxr.SXRNode;

public class SXROpacityAnimation extends SXRAnimation {
    private final SXRMaterial material;
    private final float from, to;

    public SXROpacityAnimation(SXRNode target, float duration, float opacity) {
        super(target, duration);
        material = target.getRenderData().getMaterial();
        from = material.getOpacity();
        to = opacity;
    }

    @Override public void animate(float elapsed) {
        material.setOpacity(from + (to - from) * elapsed / mDuration);
    }
}
