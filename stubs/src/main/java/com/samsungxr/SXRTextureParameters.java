/* Stand-in for the Samsung XR engine's texture parameters (com.samsungxr, no renderer here). */
package com.samsungxr;

public class SXRTextureParameters {
    public enum TextureFilterType { GL_NEAREST, GL_LINEAR }

    private TextureFilterType minFilter = TextureFilterType.GL_NEAREST;
    private int anisotropicValue = 1;

    public SXRTextureParameters(SXRContext context) { }

    public void setMinFilterType(TextureFilterType type) { minFilter = type; }

    public void setAnisotropicValue(int value) { anisotropicValue = value; }
}
