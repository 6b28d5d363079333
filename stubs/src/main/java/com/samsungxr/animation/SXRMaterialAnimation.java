/* Stand-in for the Samsung XR engine's material animation base (com.samsungxr, no renderer here): the node's material for subclasses to change. */
package com.samsungxr.animation;

import com.samsungxr.SXRMaterial;
import com.samsungxr.SXRNode;

public abstract class SXRMaterialAnimation extends SXRAnimation {
    protected final SXRMaterial mMaterial;

    protected SXRMaterialAnimation(SXRNode target, float duration) {
        super(target, duration);
        mMaterial = target.getRenderData().getMaterial();
    }
}
