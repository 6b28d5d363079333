/*
 * Allocates the two planes of an NV12 frame as immutable single-level textures. Luma is a
 * full-size R8 texture, and chroma is an RG8 texture at half the width and height.
 */
package app.render

import android.opengl.GLES30
import egl.GlUtil
import gltexture.GlTexture

class YuvTextures(val width: Int, val height: Int) {
    val luma: GlTexture = run {
        val height = height
        val usage = GLES30.GL_TEXTURE_2D
        val format = GLES30.GL_R8

        GlTexture(usage).apply {
            GLES30.glTexStorage2D(target, 1, format, width, height)
            GlUtil.checkGlError("glTexStorage2D")
        }

    }
    val chroma: GlTexture = run {
        // Halving uses integer division: for example, 1920x1080 gives 960x540, and an odd width of
        // 1281 gives 640.
        val width = width / 2
        val height = height / 2
        val usage = GLES30.GL_TEXTURE_2D
        val format = GLES30.GL_RG8

        GlTexture(usage).apply {
            GLES30.glTexStorage2D(target, 1, format, width, height)
            GlUtil.checkGlError("glTexStorage2D")
        }
    }
}
