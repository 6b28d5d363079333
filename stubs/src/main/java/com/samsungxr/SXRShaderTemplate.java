/*
 * Stand-in for the Samsung XR engine's shader template (com.samsungxr, no renderer here, so
 * nothing is compiled): keeps the declared uniforms ("type name;" list) and the source segments.
 */
package com.samsungxr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SXRShaderTemplate extends SXRShader {
    final Set<String> uniformNames = new HashSet<>();
    final Map<String, String> segments = new HashMap<>();
    final GLSLESVersion version;

    public SXRShaderTemplate(String uniforms, String textures, String vertexAttributes, GLSLESVersion version) {
        for (String declaration : uniforms.split(";")) {
            String[] parts = declaration.trim().split("\\s+");
            if (parts.length == 2) uniformNames.add(parts[1]);
        }
        this.version = version;
    }

    public void setSegment(String name, String source) {
        segments.put(name, source);
    }

    /** Called for each new material of this shader. */
    public void setMaterialDefaults(SXRShaderData material) { }
}
