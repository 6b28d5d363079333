/*
 * Stand-in for the Samsung XR engine's shader data (com.samsungxr, no renderer here): keeps the
 * uniform values; a shader template's uniforms are the only names it takes.
 */
package com.samsungxr;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SXRShaderData {
    private final Map<String, Float> floats = new HashMap<>();
    private Set<String> uniforms;

    void declare(Set<String> uniforms) {
        this.uniforms = uniforms;
    }

    public void setFloat(String name, float value) {
        if (uniforms != null && !uniforms.contains(name)) {
            throw new IllegalArgumentException("uniform " + name + " is not declared by the shader");
        }
        floats.put(name, value);
    }

    public float getFloat(String name) {
        Float value = floats.get(name);
        if (value == null) throw new IllegalArgumentException("uniform " + name + " has no value");
        return value;
    }
}
