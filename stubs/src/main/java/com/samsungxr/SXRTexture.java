/* Stand-in for the Samsung XR engine's texture (com.samsungxr, no renderer here): an id from the context and its parameters. */
package com.samsungxr;

public class SXRTexture {
    private final int id;
    private SXRTextureParameters parameters;

    public SXRTexture(SXRExternalImage image) {
        id = image.context.newTextureId();
    }

    public int getId() { return id; }

    public void updateTextureParameters(SXRTextureParameters parameters) {
        this.parameters = parameters;
    }
}
