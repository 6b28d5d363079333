/*
 * Creates one OpenGL texture object for a chosen target and leaves it bound. It sets nearest
 * minification, linear magnification and edge clamping on every axis, then stores the texture's
 * name as the handle that bind(), unbind() and deleteHandle() use. Every call needs a current GL
 * context on the calling thread.
 */
package gltexture;

import android.opengl.GLES20;
import android.opengl.GLES30;

import logging.AppLog;
import glutil.GlUtil;

public class GlTexture extends GlResource {
    public final int target;

    public GlTexture(int target) {
        this.target = target;

        int[] tmp = new int[1];
        GLES20.glGenTextures(1, tmp, 0);
        GlUtil.checkError("glGenTextures");

        int handle = tmp[0];
        GLES20.glBindTexture(target, handle);
        GlUtil.checkError("glBindTexture " + handle);
        // Because the minification filter uses no mipmaps, the texture is complete without any
        // mipmap levels being uploaded.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The R wrap mode applies only to 3D textures, so it is set only for that target.
        if (GLES30.GL_TEXTURE_3D == target) {
            GLES30.glTexParameteri(target, GLES30.GL_TEXTURE_WRAP_R, GLES20.GL_CLAMP_TO_EDGE);
        }

        GlUtil.checkError("glTexParameter");

        this.handle = tmp[0];
        AppLog.logger.logFormatted("construct():%d %d", target, handle);
    }

    @Override
    public void deleteHandle(int handle) {
        AppLog.logger.logFormatted("destroy(): %d", handle);
        GLES20.glDeleteTextures(1, new int[]{handle}, 0);
        GlUtil.checkError("glDeleteTextures");
    }

    @Override
    public void unbind() {
        GLES20.glBindTexture(target, 0);
    }

    public void bind() {
        GLES20.glBindTexture(target, handle);
        GlUtil.checkError("glBindTexture");
    }
}
