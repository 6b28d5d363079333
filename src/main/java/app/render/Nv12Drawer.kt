/*
 * Draws an NV12 image using the textured vertex shader and an NV12 fragment shader. It holds a
 * reference on both planes from construction until release.
 */
package app.render

import android.content.Context
import android.opengl.GLES30
import egl.GlUtil
import glprogram.ProgramFactory
import gltexture.ShaderProgram.ProgramBuilder

/**
 * @param yuvImage Luma and chroma textures of the NV12 image
 */
class Nv12Drawer(context: Context?, val yuvImage: YuvTextures) :
    LutProgram(ProgramFactory.create(context, Nv12ProgramSetup)) {
    
    init {
        yuvImage.luma.addRef()
        yuvImage.chroma.addRef()
    }


    override fun use() {
        super.use()
        // Luma goes to unit 0 and chroma to unit 1, and the sampler uniforms are set to match.
        // Unit 0 is left active afterwards.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        yuvImage.luma.bind()
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1)
        yuvImage.chroma.bind()
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glUniform1i(program.uniformLocation("sTextureY"), 0)
        GlUtil.checkGlError("glUniform1i")
        GLES30.glUniform1i(program.uniformLocation("sTextureUV"), 1)
        GlUtil.checkGlError("glUniform1i")
    }

    override fun release() {
        super.release()
        // Drops the two references taken in init.
        yuvImage.luma.release()
        yuvImage.chroma.release()
    }
    
    object Nv12ProgramSetup : (ProgramBuilder) -> Unit {
        override fun invoke(builder: ProgramBuilder) {
            builder.run {
                addVertexSource("shaders/textured.vert")
                addSource(GLES30.GL_FRAGMENT_SHADER, "shaders/nv12.frag")
            }
        }
    }
}
