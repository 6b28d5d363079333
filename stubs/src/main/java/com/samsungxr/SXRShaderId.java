/* Stand-in for the Samsung XR engine's shader id (com.samsungxr, no renderer here): names a shader class. */
package com.samsungxr;

public class SXRShaderId {
    final Class<? extends SXRShader> shaderClass;

    public SXRShaderId(Class<? extends SXRShader> shaderClass) {
        this.shaderClass = shaderClass;
    }

    @Override public boolean equals(Object other) {
        return other instanceof SXRShaderId && ((SXRShaderId) other).shaderClass == shaderClass;
    }

    @Override public int hashCode() {
        return shaderClass.hashCode();
    }
}
