/*
 * Builds the shader program for a video stream target, with the kind set by the constructor: an
 * Nv12Target gets an Nv12Program and a TextureTarget gets a TextureProgram. For external OES
 * textures the program is compiled here, so a failed compile can be replaced by
 * CompatTextureProgram.
 */
package app.render;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLException;

import java.util.ArrayList;

public final class RendererFactory implements MaterialComposer {
    public final int kind;
    public final Object owner;

    public RendererFactory(GlVideoStreamRenderer.Nv12Target owner) {
        this.kind = 0;
        this.owner = owner;
    }

    public RendererFactory(GlVideoStreamRenderer.TextureTarget owner) {
        this.kind = 1;
        this.owner = owner;
    }

    @Override // MaterialComposer
    public final ShaderProgram compose(Context context) {
        switch (this.kind) {
            case 0: {
                GlVideoStreamRenderer.Nv12Target target = (GlVideoStreamRenderer.Nv12Target) this.owner;
                // Kind 0 has no fallback; the program is returned as constructed.
                return new Nv12Program(context, target.texture);
            }
            default: {
                GlVideoStreamRenderer.TextureTarget target = (GlVideoStreamRenderer.TextureTarget) this.owner;
                TextureProgram program = new TextureProgram(context, target.texture);
                ShaderProgram result = program;
                // Other texture targets get the TextureProgram back uncompiled, with no fallback.
                if (target.texture.target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
                    try {
                        program.compile();
                    } catch (GLException e) {
                        m1.c_2.d();
                        // Only the two external image extensions, when the driver string contains
                        // them, are logged to explain the failure.
                        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
                        ArrayList<String> supported = new ArrayList<>();
                        if (extensions.contains("GL_OES_EGL_image_external")) {
                            supported.add("GL_OES_EGL_image_external");
                        }
                        if (extensions.contains("GL_OES_EGL_image_external_essl3")) {
                            supported.add("GL_OES_EGL_image_external_essl3");
                        }
                        la.a_2.a("GL").d("i.extensions : %s", supported);
                        la.a_2.d(new Exception("Fallback to compat shader!", e));
                        // The failed program is released before the compat program is built and
                        // returned in its place.
                        program.release();
                        result = new CompatTextureProgram(context, target.texture);
                    }
                }
                return result;
            }
        }
    }
}
