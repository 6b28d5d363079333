/*
 * Stand-in for the Samsung XR engine's camera rig (com.samsungxr, no renderer here): a node whose
 * children move with the head; reset puts it back at the origin, facing forward.
 */
package com.samsungxr;

public class SXRCameraRig extends SXRNode {
    SXRCameraRig(SXRContext context) {
        super(context);
    }

    public void reset() {
        getTransform().reset();
    }
}
