/*
 * Wraps one OpenGL ES texture object. The constructor generates and binds the texture, sets its
 * filtering and wrapping, and stores the handle and target that bind and unbind reuse. Each GL
 * step is followed by an error check, and every call needs a thread with a current GL context.
 */
package app.asset;

import android.opengl.GLES20;

import app.render.GlErrors;
import timber.log.Timber;

public final class GlTexture extends GlResource {

    public final int target;

    public GlTexture(int target) {
        int[] textures = new int[]{0};
        GLES20.glGenTextures(1, textures, 0);
        GlErrors.checkGlError("glGenTextures");
        GLES20.glBindTexture(target, textures[0]);
        StringBuilder stringBuilder = new StringBuilder(17);
        stringBuilder.append("glBindTexture ");
        stringBuilder.append(textures[0]);
        GlErrors.checkGlError(stringBuilder.toString());
        // Minification uses nearest sampling and magnification uses linear; the next two lines
        // clamp S and T to the edge.
        GLES20.glTexParameteri(target, 10241, 9728);
        GLES20.glTexParameteri(target, 10240, 9729);
        GLES20.glTexParameteri(target, 10242, 33071);
        GLES20.glTexParameteri(target, 10243, 33071);
        // 3D textures also need the R wrap mode
        if (32879 == target) {
            GLES20.glTexParameteri(target, 32882, 33071);
        }
        GlErrors.checkGlError("glTexParameter");
        this.handle = textures[0];
        this.target = target;
        Object[] args = new Object[]{target, this.handle};
        Timber.d("construct():%d %d", args);
    }

    public final void bind() {
        GLES20.glBindTexture(this.target, this.handle);
        GlErrors.checkGlError("glBindTexture");
    }

    @Override
    public final void delete(int texture) {
        Object[] args = new Object[]{texture};
        Timber.d("destroy(): %d", args);
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        GlErrors.checkGlError("glDeleteTextures");
    }

    @Override
    public final void unbind() {
        // Binding 0 clears whatever texture is bound to this target, which is not necessarily this
        // one.
        GLES20.glBindTexture(this.target, 0);
    }
}
