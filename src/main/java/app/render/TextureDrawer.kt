/*
 * Draws one GL texture using the textured vertex shader and the default fragment shader. It holds
 * a reference to the texture from construction until release.
 */
package app.render

import android.content.Context
import android.opengl.GLES11Ext
import android.opengl.GLES30
import glprogram.ProgramFactory
import gltexture.GlTexture
import gltexture.ShaderProgram.ProgramBuilder

class TextureDrawer(context: Context?, val texture: GlTexture) :
    LutProgram(ProgramFactory.create(context, TextureProgramSetup)) {
    
    init {
        texture.addRef()
        // External OES textures need their own sampler type, so the USE_EXTERNAL_TEXTURE define is
        // added to the program source.
        if (texture.target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            programSource.defines.add("USE_EXTERNAL_TEXTURE")
        }
    }
    
    override fun use() {
        super.use()
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        texture.bind() 
        
    }
    
    override fun release() {
        super.release()
        texture.release() 
    }
    
    object TextureProgramSetup : (ProgramBuilder) -> Unit {
        override fun invoke(builder: ProgramBuilder) {
            builder.run {
                addVertexSource("shaders/textured.vert")
                configureFragment(DefaultFragmentSetup)
            }
        }
    }
}
