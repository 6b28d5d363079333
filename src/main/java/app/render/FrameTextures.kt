/*
 * Keeps two textures for one frame: a one-channel plane at full size and a two-channel plane at
 * half width and half height, both given fixed immutable storage up front. Callers bind them to
 * units 0 and 1 before drawing, upload through a native frame buffer that receives both handles,
 * and release both when done.
 */
package app.render

import android.opengl.GLES20
import android.opengl.GLES30
import app.asset.GlTexture
import app.gl.GlErrors
import pl.seltavan.jni.FrameBuffer

class FrameTextures(width:Int, height:Int) {
    val lumaTexture: GlTexture
    val chromaTexture: GlTexture

    init {
        lumaTexture = GlTexture(GLES20.GL_TEXTURE_2D).apply {
            GLES30.glTexStorage2D(target, 1, GLES30.GL_R8, width, height)
            GlErrors.check("glTexStorage2D")
        }
        chromaTexture = GlTexture(GLES20.GL_TEXTURE_2D).apply {
            // Integer division truncates odd sizes, so 1921x1081 gives a 960x540 chroma plane.
            GLES30.glTexStorage2D(target, 1, GLES30.GL_RG8, width / 2, height / 2)
            GlErrors.check("glTexStorage2D")
        }
    }


    fun bindTextures() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        lumaTexture.bind()
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        chromaTexture.bind()
        // Switching back leaves unit 0 active, so later binds don't land on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    }

    fun releaseTextures() {
        lumaTexture.release()
        chromaTexture.release()
    }

    fun uploadFrame(frame: FrameBuffer) {
        frame.uploadToTextures(lumaTexture.handle, chromaTexture.handle)
        GlErrors.check("uploadToTextures")
    }
}
