/*
 * Defines a shader template whose materials carry two floats, u_progress and u_opacity, and reads
 * source for both stages from raw resources. Materials start fully opaque with zero progress.
 * setProgress writes progress into one material directly, while ProgressAnimation drives it on a
 * node's material over 1.5 seconds. The Keep annotation stops code shrinking from removing or
 * renaming the class.
 */
package pl.seltavan.vr;

import android.content.Context;

import androidx.annotation.Keep;

import com.samsungxr.SXRContext;
import com.samsungxr.SXRMaterial;
import com.samsungxr.SXRNode;
import com.samsungxr.SXRShader;
import com.samsungxr.SXRShaderData;
import com.samsungxr.SXRShaderId;
import com.samsungxr.SXRShaderTemplate;
import com.samsungxr.animation.SXRMaterialAnimation;
import com.samsungxr.utility.TextFile;

import pl.seltavan.R;

@Keep public class CursorShader extends SXRShaderTemplate {

    public final static SXRShaderId ID = new SXRShaderId(CursorShader.class);

    public CursorShader(SXRContext context) {
        // The uniform names declared here must match the keys used by setFloat in setProgress,
        // setMaterialDefaults and ProgressAnimation.
        super("float u_progress; float u_opacity;", "",
                "float3 a_position; float2 a_texcoord;", SXRShader.GLSLESVersion.VULKAN);
        Context javaContext = context.getContext();
        setSegment("FragmentTemplate", TextFile.readTextFile(javaContext, R.raw.cursor));
        setSegment("VertexTemplate", TextFile.readTextFile(javaContext, R.raw.cursor_vert));
    }

    public static void setProgress(SXRMaterial material, float value) {
        material.setFloat("u_progress", value);
    }

    @Override public void setMaterialDefaults(SXRShaderData material) {
        material.setFloat("u_opacity", 1);
        material.setFloat("u_progress", 0f);
    }

    public final static class ProgressAnimation extends SXRMaterialAnimation {

        public ProgressAnimation(SXRNode node) {
            super(node, 1.5f);
        }

        @Override public final void animate(float elapsed) {
            // The elapsed seconds are divided by the 1.5 s duration; for example, 0.75 s gives
            // u_progress 0.5.
            mMaterial.setFloat("u_progress", elapsed / mDuration);
        }
    }
}
