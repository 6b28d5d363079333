package app.render

import android.content.Context
import app.asset.ShaderProgram.ProgramBuilder
import app.asset.VertexFormat
import app.asset.glProgramBuilder
import java.nio.FloatBuffer

/**
 * Holds the line vertices, their vertex format and the shader program of a crop guide overlay.
 */
class QuadRenderer (
    context: Context,
    val vertexBuffer: FloatBuffer,
    val coords: FloatArray
) {

    /**
     * Each vertex is an (x, y) float pair, so a 16-float buffer gives 8 vertices. A trailing odd
     * float is dropped by the integer division.
     */
    val vertexCount = vertexBuffer.capacity() / 2

    /**
     * The format has the single two-float a_position attribute from VertexLayoutSetup, which
     * matches the pair count above.
     */
    val program: VertexFormat = VertexFormat.Builder().run {
        layout(VertexLayoutSetup)
        VertexFormat(attributes)
    }

    val renderProgram = ProgramHolder(context)

    /**
     * 4x4 matrix buffer.
     */
    val mvpMatrix = FloatArray(16)

    /**
     * Crop guide mode.
     */
    var cropMode = CropMode.None

    enum class CropMode {
        None,
        RuleOfThirds,
    }

    class ProgramHolder(context: Context) : ShaderProgram(glProgramBuilder(context, ProgramSetup)) {
        companion object {
            val ProgramSetup: ProgramBuilder.() -> Unit = {
                addVertexTransform(VertexShaderSetup)
                addFragmentTransform(FragmentShaderSetup)
            }
        }
    }

    /**
     * The lines sit at ±0.167, about one third of the way across the square from -0.5 to 0.5: -0.5
     * + 1/3 ≈ -0.167.
     */
    companion object {
        /**
         * Rule-of-thirds grid: two horizontal and two vertical line segments, as (x, y) pairs.
         */
        @JvmField
        val QUAD_VERTICES = floatArrayOf(
            // x      y
            -0.5f, -0.167f,
            +0.5f, -0.167f,
            -0.5f, +0.167f,
            +0.5f, +0.167f,
            -0.167f, -0.5f,
            -0.167f, +0.5f,
            +0.167f, -0.5f,
            +0.167f, +0.5f,
        )
    }
}
