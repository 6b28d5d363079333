/*
 * Stand-in for the Samsung XR engine's scene node (com.samsungxr, no renderer here): keeps its
 * transform, children, render data (mesh and material) and event receiver.
 */
package com.samsungxr;

import java.util.ArrayList;
import java.util.List;

public class SXRNode {
    private final SXRContext context;
    private final SXRTransform transform = new SXRTransform();
    private final SXREventReceiver eventReceiver = new SXREventReceiver();
    private final List<SXRNode> children = new ArrayList<>();
    private SXRNode parent;
    private SXRRenderData renderData;
    private boolean enabled = true;

    SXRNode(SXRContext context) {
        this.context = context;
    }

    SXRNode(SXRContext context, SXRMesh mesh) {
        this(context);
        renderData = new SXRRenderData(mesh, new SXRMaterial(context, null));
    }

    /** A quad of the given size with the default material. */
    public SXRNode(SXRContext context, float width, float height) {
        this(context, width, height, null, null);
    }

    /** A quad of the given size showing the texture through the shader. */
    public SXRNode(SXRContext context, float width, float height, SXRTexture texture, SXRShaderId shaderId) {
        this(context);
        SXRMesh mesh = new SXRMesh();
        mesh.createQuad(width, height);
        SXRMaterial material = new SXRMaterial(context, shaderId);
        material.setMainTexture(texture);
        renderData = new SXRRenderData(mesh, material);
    }

    public SXRContext getSXRContext() { return context; }

    public SXRTransform getTransform() { return transform; }

    public SXRRenderData getRenderData() { return renderData; }

    public SXREventReceiver getEventReceiver() { return eventReceiver; }

    public boolean isEnabled() { return enabled; }

    public void setEnable(boolean enabled) { this.enabled = enabled; }

    public void addChildObject(SXRNode child) {
        if (child.parent != null) child.parent.children.remove(child);
        child.parent = this;
        children.add(child);
    }

    public List<SXRNode> getChildren() { return children; }
}
