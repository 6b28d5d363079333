/* Stand-in for the Samsung XR engine's scene (com.samsungxr, no renderer here): a root node and the main camera rig. */
package com.samsungxr;

public class SXRScene {
    private final SXRNode root;
    private final SXRCameraRig cameraRig;

    SXRScene(SXRContext context) {
        root = new SXRNode(context);
        cameraRig = new SXRCameraRig(context);
        root.addChildObject(cameraRig);
    }

    public void addNode(SXRNode node) {
        root.addChildObject(node);
    }

    public SXRCameraRig getMainCameraRig() {
        return cameraRig;
    }
}
