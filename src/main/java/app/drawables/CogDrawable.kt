/*
 * Draws a gear-shaped image rotated by the rotation field, which is in radians. onBoundsChange
 * builds the clip path and the three shaders from the current bounds. draw then centres the
 * canvas, rotates it, clips to that path and fills with a radial gradient. Last, it strokes a
 * solid ring and a dashed ring just outside the teeth. cog is lateinit and is set only when
 * onBoundsChange runs with non-empty bounds, so draw depends on that call having happened first.
 */
package app.drawables

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.TypedValue
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class CogDrawable(resources: Resources, var rotation: Float) : Drawable() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private lateinit var cog: Path

    private val ringPaint: Paint

    private val dashPaint: Paint

    init {

        ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
        }
        dashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
            pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        }

    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val centerX = bounds.width() / 2f
        val centerY = bounds.height() / 2f
        // The larger half-dimension is used. Bounds of 200x100 give a radius of 100 and an outer
        // tooth radius of 75, which is past the 50 of the shorter half.
        val radius = max(centerX, centerY)

        if (radius > 0f) {

            val saveCount = canvas.save()
            try {
                canvas.translate(centerX, centerY)
                // The angle is negated before being converted to degrees. Canvas rotation turns
                // clockwise, so a positive rotation turns the gear counter-clockwise.
                canvas.rotate(-Math.toDegrees(rotation.toDouble()).toFloat())

                canvas.clipPath(cog)
                canvas.drawPaint(fillPaint)
                canvas.drawCircle(0f, 0f, radius * 0.75f, ringPaint)
                canvas.drawCircle(0f, 0f, radius * 0.76f, dashPaint)
            } finally {
                // Restoring in finally undoes the translate, rotate and clip even if a drawing
                // call throws, so later drawing on the same canvas is not affected.
                canvas.restoreToCount(saveCount)
            }
        }

    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        val centerX = bounds.width() / 2f
        val centerY = bounds.height() / 2f
        val radius = max(centerX, centerY)

        if (radius > 0f) {
            val cogRadiusInner = radius * 0.7f
            val cogRadiusOuter = radius * 0.75f
            val cogAngleFull = 2f * Math.PI.toFloat()
            // With 180 steps, each step is 2π/180, or 2°. Each tooth rises from 0.7 to 0.75 of the
            // radius at the half step, 1°, and drops back at the full step.
            val cogSteps = 180
            // Teeth: each step goes out to the outer radius at the half step and back to the inner radius
            val teeth = Path().apply {
                moveTo(cogRadiusInner, 0f)
                repeat(cogSteps) { index ->
                    val j = index + 0.5f
                    lineTo(
                        cos(cogAngleFull * j / cogSteps) * cogRadiusOuter,
                        sin(cogAngleFull * j / cogSteps) * cogRadiusOuter
                    )
                    val k = index + 1
                    lineTo(
                        cos(cogAngleFull * k / cogSteps) * cogRadiusInner,
                        sin(cogAngleFull * k / cogSteps) * cogRadiusInner,
                    )
                }
                close()
            }

            val gearRing = Path().apply {
                addCircle(0f, 0f, radius * 0.73f, Path.Direction.CW)
                // With an inverse fill type, this path stands for the area outside the 0.73 circle
                // when used as an operand of op.
                toggleInverseFillType()
            }

            val innerDisc = Path().apply {
                addCircle(0f, 0f, radius * 0.72f, Path.Direction.CW)

            }
            val merged = Path(teeth)
            merged.op(innerDisc, Path.Op.UNION)
            val carved = Path(merged)
            // Subtracting the area outside 0.73 keeps only the part of the teeth-plus-disc shape
            // that lies within 0.73 of the radius.
            carved.op(gearRing, Path.Op.DIFFERENCE)
            // Toggling the fill type makes clipPath keep the region outside the carved shape
            // rather than inside it.
            carved.toggleInverseFillType()

            cog = carved

            fillPaint.shader =
                RadialGradient(0f, 0f, radius * 0.88f, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP)
            // Both stops are DKGRAY, so the solid ring is one flat colour. The diagonal from
            // -center to +center spans the bounds because the canvas is centred while drawing.
            ringPaint.shader = LinearGradient(
                -centerX,
                -centerY,
                centerX,
                centerY,
                Color.DKGRAY,
                Color.DKGRAY,
                Shader.TileMode.CLAMP,
            )
            dashPaint.shader = LinearGradient(
                -centerX,
                -centerY,
                centerX,
                centerY,
                Color.GRAY,
                Color.DKGRAY,
                Shader.TileMode.CLAMP,
            )

        }


    }

    override fun setAlpha(alpha: Int) = TODO("not implemented")

    override fun setColorFilter(colorFilter: ColorFilter?) = TODO("not implemented")

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
