/*
 * Holds the transform of a 2D shape and draws it with a caller-supplied material. The setters
 * store translate, pivot, scale, stretch and rotation, and clear matrixDirty. draw rebuilds the
 * model matrix only while that flag is false and then sets it true. It then multiplies by the
 * projection, binds the shape's positions and texture coordinates, and issues a triangle strip.
 */
package app.render

import android.opengl.GLES20
import android.opengl.Matrix
import com.android.grafika.gles.Drawable2d
import egl.GlUtil
import gltexture.VertexLayoutSet
import gltexture.VertexLayoutSet.VertexLayout
import app.gl.VertexAttribute
import app.gl.VertexAttribute.ComponentType
import org.joml.Vector2f

class Sprite(
    private val shape: Drawable2d
) {
    var translateX = 0f
    var translateY = 0f
    var stretchX = 0f
    var stretchY = 0f
    var scaleX = 1f
    var scaleY = 1f
    var pivotX = 0f
    var pivotY = 0f
    var rotateX = 0f
    var rotateY = 0f
    /**
     * False means the model matrix must be rebuilt on the next draw; draw sets it to true once the
     * rebuild is done.
     */
    var matrixDirty = false
    private val modelMatrix = FloatArray(16)
    private val mvpMatrix = FloatArray(16)
    /**
     * Builds two single-attribute layouts of two floats each: index 0 for positions and index 1
     * for texture coordinates. draw takes count, type, normalization and stride from them, while
     * the vertex data itself comes from the shape.
     */
    val layout = run {
        VertexLayoutSet(sequence {
            yield(VertexLayout(0).apply {
                addAttribute(
                    VertexAttribute(
                        ComponentType.FLOAT, 2, false,
                        "a_position", Vector2f::class.java
                    )
                )
            })
            yield(VertexLayout(1).apply {
                addAttribute(
                    VertexAttribute(
                        ComponentType.FLOAT, 2, false,
                        "a_texCoord" + 0, Vector2f::class.java
                    )
                )
            })
        }.toList())
    }

    /**
     * Draws the shape with the supplied material.
     *
     * @param projectionMatrix The 4x4 projection matrix for this sprite
     * @param material Renderer whose program is used in the draw call
     */
    fun draw(projectionMatrix: FloatArray, material: MaterialRenderer) {
        GlUtil.checkGlError("draw start")
        val mvpMat = mvpMatrix
        if (!matrixDirty) {
            val modelMat: FloatArray = modelMatrix
            Matrix.setIdentityM(modelMat, 0)

            // android.opengl.Matrix post-multiplies, so a vertex is rotated first, then stretched,
            // scaled, shifted by minus the pivot and finally translated. For example, with no
            // rotation, stretch 1920, scale 2, pivot 100 and translate 540 map x to 440 + 3840x.
            Matrix.translateM(modelMat, 0, translateX, translateY, 0f)
            Matrix.translateM(modelMat, 0, -pivotX, -pivotY, 0f)
            Matrix.scaleM(modelMat, 0, scaleX, scaleY, 1f)
            Matrix.scaleM(modelMat, 0, stretchX, stretchY, 1f)
            Matrix.rotateM(modelMat, 0, rotateX, 1f, 0f, 0f)
            Matrix.rotateM(modelMat, 0, rotateY, 0f, 1f, 0f)

            matrixDirty = true
        }
        // Recomputed on every draw, because the projection is passed in per call even when the
        // model matrix is unchanged.
        Matrix.multiplyMM(mvpMat, 0, projectionMatrix, 0, modelMatrix, 0)

        material.use()
        val program = material.program
        // Set after material.use(), because uniform calls apply to whichever program is current.
        GLES20.glUniformMatrix4fv(program.uniformLocation("uMVPMatrix"), 1, false, mvpMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Attributes are looked up by the program's names aPosition and aTextureCoord.
        GLES20.glEnableVertexAttribArray(program.attributeLocation("aPosition"))
        GlUtil.checkGlError("glEnableVertexAttribArray")
        layout.layouts[0].run {
            val attribute = attributes[0] as VertexAttribute
            GLES20.glVertexAttribPointer(
                program.attributeLocation("aPosition"),
                attribute.count,
                attribute.type.glType,
                attribute.normalized,
                stride,
                shape.vertexArray
            )
            GlUtil.checkGlError("glVertexAttribPointer")
        }
        GLES20.glEnableVertexAttribArray(program.attributeLocation("aTextureCoord"))
        GlUtil.checkGlError("glEnableVertexAttribArray")
        layout.layouts[1].run {
            val attribute = attributes[0] as VertexAttribute
            GLES20.glVertexAttribPointer(
                program.attributeLocation("aTextureCoord"),
                attribute.count,
                attribute.type.glType,
                attribute.normalized,
                stride,
                shape.texCoordArray
            )
            GlUtil.checkGlError("glVertexAttribPointer")
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, shape.vertexCount)
        GlUtil.checkGlError("glDrawArrays")

        GLES20.glDisableVertexAttribArray(program.attributeLocation("aPosition"))
        GLES20.glDisableVertexAttribArray(program.attributeLocation("aTextureCoord"))
        // Leaves no program bound once the draw finishes.
        GLES20.glUseProgram(0)
        GlUtil.checkGlError("draw end")

    }


    fun setRotation(rotateX: Float, rotateY: Float) {
        this.rotateX = rotateX
        this.rotateY = rotateY
        this.matrixDirty = false
    }

    fun setScaleAndPivot(scaleX: Float, scaleY: Float, pivotX: Float, pivotY: Float) {
        this.scaleX = scaleX
        this.scaleY = scaleY
        this.pivotX = pivotX
        this.pivotY = pivotY
        this.matrixDirty = false
    }

    fun setStretch(stretchX: Float, stretchY: Float) {
        this.stretchX = stretchX
        this.stretchY = stretchY
        this.matrixDirty = false
    }

}
