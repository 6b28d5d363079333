/*
 * Keeps a one-row integer RGBA texture with one texel per column, fed from a direct byte buffer.
 * writeSample fills that buffer two bytes at a time, used as a ring. Every write re-uploads the
 * whole row from a read-only view of the same bytes, whose position stays at 0.
 */
package app.render

import android.opengl.GLES20
import android.opengl.GLES30
import app.asset.GlTexture
import app.gl.GlErrors
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

class SampleRow(val width: Int) {
    val texture = GlTexture(GLES20.GL_TEXTURE_2D)
    val buffer: ByteBuffer =
        ByteBuffer.allocateDirect(width * 2 * 2).order(ByteOrder.nativeOrder())
    val readOnlyBuffer: ByteBuffer
    
    init {
        readOnlyBuffer = buffer.asReadOnlyBuffer()
        // Integer textures can't be linearly filtered, so nearest filtering is needed for sampling
        // them to work.
        GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
        GLES20.glTexParameteri(texture.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT)
        GLES30.glTexStorage2D(texture.target, 1, GLES30.GL_RGBA8UI, width, 1)
        GlErrors.check("glTexStorage2D")
    }

    fun writeSample(r: Int, g: Int) {
        // Values are clamped to 0..255, so 300 stores 255 and -5 stores 0.
        buffer.put(min(r, 0xFF).coerceAtLeast(0).toByte())
        buffer.put(min(g, 0xFF).coerceAtLeast(0).toByte())
        // Skip the other two bytes of the texel and wrap at the end of the row
        val n = buffer.position() + 2
        // With width 2 the limit is 8: after the second write the position is 6, n becomes 8 and
        // the ring wraps to 0.
        if (n >= buffer.limit()) {
            buffer.position(0)
        } else {
            buffer.position(n)
        }

        texture.bind()
        GLES20.glTexSubImage2D(
            texture.target,
            0,
            0,
            0,
            width,
            1,
            GLES30.GL_RGBA_INTEGER,
            GLES20.GL_UNSIGNED_BYTE,
            readOnlyBuffer
        )
        GlErrors.check("glTexSubImage2D")
    }
}
