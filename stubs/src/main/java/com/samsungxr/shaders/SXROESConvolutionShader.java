/*
 * Stand-in for the Samsung XR engine's external (OES) texture shader with a 3x3 convolution
 * (com.samsungxr, no renderer here): declares the texel size uniforms its materials take.
 */
package com.samsungxr.shaders;

import com.samsungxr.SXRContext;
import com.samsungxr.SXRShaderData;
import com.samsungxr.SXRShaderTemplate;

public class SXROESConvolutionShader extends SXRShaderTemplate {
    public SXROESConvolutionShader(SXRContext context) {
        super("float texelWidth; float texelHeight;", "samplerExternalOES u_texture",
                "float3 a_position; float2 a_texcoord;", GLSLESVersion.VULKAN);
    }

    @Override public void setMaterialDefaults(SXRShaderData material) {
        material.setFloat("texelWidth", 0);
        material.setFloat("texelHeight", 0);
    }
}
