/* Stand-in for the Samsung XR engine's shader base class (com.samsungxr, no renderer here). */
package com.samsungxr;

public class SXRShader {
    public enum GLSLESVersion { V100, V300, VULKAN }
}
