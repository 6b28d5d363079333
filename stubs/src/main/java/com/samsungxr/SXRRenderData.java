/* Stand-in for the Samsung XR engine's render data component (com.samsungxr, no renderer here): mesh, material and draw settings. */
package com.samsungxr;

public class SXRRenderData {
    private final SXRMesh mesh;
    private SXRMaterial material;
    private boolean depthTest = true;
    private boolean lightEnabled = true;
    private int renderingOrder = 2000;

    SXRRenderData(SXRMesh mesh, SXRMaterial material) {
        this.mesh = mesh;
        this.material = material;
    }

    public SXRMesh getMesh() { return mesh; }

    public SXRMaterial getMaterial() { return material; }

    public void setMaterial(SXRMaterial material) { this.material = material; }

    public void setDepthTest(boolean depthTest) { this.depthTest = depthTest; }

    public int getRenderingOrder() { return renderingOrder; }

    public void setRenderingOrder(int renderingOrder) { this.renderingOrder = renderingOrder; }

    public void disableLight() { lightEnabled = false; }
}
