/*
 * Keeps a one-row integer texture of size texels as a ring buffer. Each sample writes its two
 * clamped values into the red and green bytes of the next texel in a direct buffer. The whole row
 * is uploaded after every append.
 */
package app.render

import android.opengl.GLES30
import egl.GlUtil
import gltexture.GlTexture
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.min

class RingTexture(val size: Int) {
    val texture: GlTexture = GlTexture(GLES30.GL_TEXTURE_2D)
    val buffer: ByteBuffer =
        ByteBuffer.allocateDirect(size * java.lang.Float.BYTES).order(ByteOrder.nativeOrder())
    val readOnlyBuffer: ByteBuffer = buffer.asReadOnlyBuffer()

    init {
        // Integer textures cannot be filtered, so nearest sampling is set on both axes.
        GLES30.glTexParameteri(texture.target, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST)
        GLES30.glTexParameteri(texture.target, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST)
        GLES30.glTexParameteri(texture.target, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_REPEAT)
        GLES30.glTexParameteri(texture.target, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_REPEAT)
        GLES30.glTexStorage2D(texture.target, 1, GLES30.GL_RGBA8UI, size, 1)
        GlUtil.checkGlError("glTexStorage2D")
    }

    fun appendSample(pts: Int, interval: Int) {
        // Clamps to 0..upper: for example, 300 becomes 255 and -5 becomes 0.
        fun limit(v: Int, upper: Int) = max(0, min(v, upper))
        buffer.run {
            put(limit(pts, 0xFF).toByte())
            put(limit(interval, 0xFF).toByte())
        }
        // Each sample fills one RGBA texel; skip its two unused bytes and wrap at the end
        val pos = buffer.position()
        val lim = buffer.limit()
        // With size 3 the limit is 12 bytes. The third sample's writes end at 10, and 12 is not
        // below 12, so writing restarts at byte 0.
        if (pos + 2 >= lim) {
            buffer.position(0)
        } else {
            buffer.position(pos + 2)
        }
        texture.bind()
        // The read-only view keeps its own position at zero, so the full row is sent wherever the
        // write position is.
        GLES30.glTexSubImage2D(
            texture.target,
            0,
            0,
            0,
            size,
            1,
            GLES30.GL_RGBA_INTEGER,
            GLES30.GL_UNSIGNED_BYTE,
            readOnlyBuffer
        )
        GlUtil.checkGlError("glTexSubImage2D")
    }
}
