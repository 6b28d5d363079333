/*
 * Stand-in for the Samsung XR engine's material (com.samsungxr, no renderer here): a shader, its
 * uniform values (defaults from a shader template), the main texture and the opacity.
 */
package com.samsungxr;

public class SXRMaterial extends SXRShaderData {
    private SXRTexture mainTexture;
    private float opacity = 1;

    /** A null shader id means the engine's default shader. */
    public SXRMaterial(SXRContext context, SXRShaderId shaderId) {
        if (shaderId != null) {
            SXRShader shader = context.shader(shaderId);
            if (shader instanceof SXRShaderTemplate) {
                SXRShaderTemplate template = (SXRShaderTemplate) shader;
                declare(template.uniformNames);
                template.setMaterialDefaults(this);
            }
        }
    }

    public void setMainTexture(SXRTexture texture) { mainTexture = texture; }

    public float getOpacity() { return opacity; }

    public void setOpacity(float opacity) { this.opacity = opacity; }
}
