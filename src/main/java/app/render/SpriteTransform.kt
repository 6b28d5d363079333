/*
 * Holds a sprite's translation, scale, pivot and rotation, turns them into a cached model matrix,
 * and draws the quad from QuadBuffers with a given shader program. Each setter clears dirty, and
 * getModelMatrix rebuilds the matrix only while dirty is false and then sets it, so here the flag
 * means the cache is current. draw multiplies the projection by that matrix, feeds both vertex
 * attributes, issues one triangle strip and resets the GL state.
 */
package app.render

import android.opengl.GLES20
import android.opengl.Matrix
import app.asset.VertexFormat
import app.gl.GlErrors
import app.gl.QuadBuffers

class SpriteTransform(val timer: QuadBuffers) {

    var dirty = false
    var translateX = 0f
    var translateY = 0f
    /**
     * These start at 0, so the quad draws with no size until setScale is called.
     */
    var scaleX = 0f
    var scaleY = 0f
    var uniformScaleX = 1f
    var uniformScaleY = 1f
    var pivotX = 0f
    var pivotY = 0f
    var rotationX = 0f
    var rotationY = 0f

    val modelMatrix = FloatArray(16)
    val mvpMatrix = FloatArray(16)
    /**
     * Layout 0 carries positions and layout 1 texture coordinates; draw depends on that order.
     */
    val vertexFormat = VertexFormat.Builder().let { builder ->
        builder.layout(PositionLayoutInit)
        builder.layout(TexCoordLayoutInit)
        VertexFormat(builder.layouts)
    }

    fun draw(projectionMatrix: FloatArray, material: ShaderProgram) {
        GlErrors.check("draw start")
        // multiplyMM computes projection times model, so vertices get the model transform first.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, getModelMatrix(), 0)

        material.useProgram()
        val program = material.program
        // Set uniforms
        GLES20.glUniformMatrix4fv(
            program.getUniformLocation("uMVPMatrix"),
            1, false, mvpMatrix, 0
        )
        GlErrors.check("glUniformMatrix4fv")

        // Set vertex attributes
        GLES20.glEnableVertexAttribArray(program.getAttributeLocation("aPosition"))
        GlErrors.check("glEnableVertexAttribArray")
        // Only count, type, normalized and stride come from the layout; the location is looked up
        // by the name aPosition and the data comes from timer.positions.
        vertexFormat.layouts[0].also { layout ->
            layout.attributes[0].also { variable ->
                GLES20.glVertexAttribPointer(
                    program.getAttributeLocation("aPosition"),
                    variable.count,
                    androidx.fragment.app.m_2.b(variable.type),
                    variable.normalized,
                    layout.stride,
                        timer.positions
                )
                GlErrors.check("glVertexAttribPointer")
            }
        }

        GLES20.glEnableVertexAttribArray(program.getAttributeLocation("aTextureCoord"))
        GlErrors.check("glEnableVertexAttribArray")
        vertexFormat.layouts[1].also { layout ->
            layout.attributes[0].also { variable ->
                GLES20.glVertexAttribPointer(
                    program.getAttributeLocation("aTextureCoord"),
                    variable.count,
                    androidx.fragment.app.m_2.b(variable.type),
                    variable.normalized,
                    layout.stride,
                    timer.texCoords)
                GlErrors.check("glVertexAttribPointer")
            }
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, timer.vertexCount)
        GlErrors.check("glDrawArrays")

        // Disable vertex arrays
        GLES20.glDisableVertexAttribArray(program.getAttributeLocation("aPosition"))
        GLES20.glDisableVertexAttribArray(program.getAttributeLocation("aTextureCoord"))

        // Unbind program
        GLES20.glUseProgram(0)
        GlErrors.check("draw end")
    }


    /**
     * Each call post-multiplies, so a vertex is rotated about Y, then about X (in degrees), scaled
     * by scaleX/scaleY and then by the uniform scale, shifted by minus the pivot and finally
     * translated. For example, x 0.5 with scaleX 1080, uniform 1, pivot 0 and translateX 540 lands
     * at 1080.
     */
    fun getModelMatrix(): FloatArray {
        if (!dirty) {
            Matrix.setIdentityM(modelMatrix, 0)
            Matrix.translateM(modelMatrix, 0, translateX, translateY, 0f)
            Matrix.translateM(modelMatrix, 0, -pivotX, -pivotY, 0f)
            Matrix.scaleM(modelMatrix, 0, uniformScaleX, uniformScaleY, 1f)
            Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, 1f)
            Matrix.rotateM(modelMatrix, 0, rotationX, 1f, 0f, 0f)
            Matrix.rotateM(modelMatrix, 0, rotationY, 0f, 1f, 0f)
            dirty = true
        }
        return modelMatrix
    }

    fun setTranslation(translateX: Float, translateY: Float) {
        this.translateX = translateX
        this.translateY = translateY
        dirty = false
    }

    fun setRotation(rotationX: Float, rotationY: Float) {
        this.rotationX = rotationX
        this.rotationY = rotationY
        dirty = false
    }

    fun setScaleAndPivot(sx: Float, sy: Float, px: Float, py: Float) {
        uniformScaleX = sx
        uniformScaleY = sy
        pivotX = px
        pivotY = py
        dirty = false
    }

    fun setScale(sx: Float, sy: Float) {
        scaleX = sx
        scaleY = sy
        dirty = false
    }
}
