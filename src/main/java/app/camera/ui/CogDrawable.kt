/*
 * Paints the area outside a serrated disc. onBoundsChange builds the clip path and three shaders
 * around the origin. draw then moves the canvas to the bounds centre, rotates it, clips it and
 * paints a fill, a solid ring and a dashed ring. Because cog is lateinit, draw needs an earlier
 * bounds change with a positive size.
 */
package app.camera.ui

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.Path
import android.graphics.Path.Direction
import android.graphics.Path.Op
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader.TileMode
import android.graphics.drawable.Drawable
import android.util.TypedValue
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class CogDrawable(res: Resources?) : Drawable() {
    private val fillPaint: Paint
    private val ringPaint: Paint
    private val dashedPaint: Paint
    // Rotation in radians
    var rotationStep = 0.0027777778f
    lateinit var cog: Path
    override fun draw(canvas: Canvas) {
        val bounds: Rect = getBounds()
        val hw = bounds.width() / 2f
        val hh = bounds.height() / 2f
        // Uses the larger half-dimension, so 200x100 bounds give 100; zero-sized bounds skip
        // drawing entirely.
        val radiusHalf = max(hw, hh)
        if (radiusHalf <= 0f) return
        val save = canvas.save()
        try {
            canvas.translate(hw, hh)
            // rotationStep is negated and converted to degrees, so the default 0.0027777778 rad
            // turns the canvas about 0.16 degrees counter-clockwise.
            canvas.rotate(-Math.toDegrees(rotationStep.toDouble()).toFloat())
            // Clipping before drawPaint limits the fill and both circles to the region outside the
            // serrated disc.
            canvas.clipPath(cog)
            canvas.drawPaint(fillPaint)
            canvas.drawCircle(0f, 0f, radiusHalf * 0.75f, ringPaint)
            canvas.drawCircle(0f, 0f, radiusHalf * 0.76f, dashedPaint)
        } finally {
            canvas.restoreToCount(save)
        }
    }

    protected override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val hw = bounds.width() / 2f
        val hh = bounds.height() / 2f
        val radiusHalf = max(hw, hh)
        if (radiusHalf <= 0f) return
        // With radiusHalf 100 the teeth run between radii 70 and 75, and the later discs use 72
        // and 73.
        val baseRadiusSmall = radiusHalf * 0.7f
        val baseRadiusLarge = radiusHalf * 0.75f
        val path = Path()
        path.moveTo(baseRadiusSmall, 0f)
        // 180 teeth: each goes out to the large radius half a step later and back to the small one
        var cnt = 0
        while (cnt < 180) {
            // Each of the 180 steps is 2 degrees, so the first tip lies at 1 degree on the large
            // radius and its return point at 2 degrees on the small one.
            var angle = (cnt + 0.5f) * 6.2831855f / 180f
            cnt++
            var toX = cos(angle.toDouble()).toFloat() * baseRadiusLarge
            var toY = sin(angle.toDouble()).toFloat() * baseRadiusLarge
            path.lineTo(toX, toY)
            angle = cnt * 6.2831855f / 180f
            toX = cos(angle.toDouble()).toFloat() * baseRadiusSmall
            toY = sin(angle.toDouble()).toFloat() * baseRadiusSmall
            path.lineTo(toX, toY)
        }
        path.close()
        val exclusionRing = Path()
        exclusionRing.addCircle(0f, 0f, radiusHalf * 0.73f, Direction.CW)
        exclusionRing.toggleInverseFillType()
        val centerRound = Path()
        centerRound.addCircle(0f, 0f, radiusHalf * 0.72f, Direction.CW)
        // The union with the 0.72 disc fills the notches between teeth out to 0.72 of radiusHalf.
        val first = Path(path)
        first.op(centerRound, Op.UNION)
        // exclusionRing is inverted, so subtracting it keeps only what lies inside 0.73 and
        // flattens each tooth tip there.
        val result = Path(first)
        result.op(exclusionRing, Op.DIFFERENCE)
        // Inverting the result makes the clip cover everything outside the serrated disc rather
        // than inside it.
        result.toggleInverseFillType()
        cog = result
        // The radial fill reaches its outer colour at 0.88 of radiusHalf, and CLAMP keeps that
        // colour beyond it.
        fillPaint.shader = RadialGradient(
            0f,
            0f,
            radiusHalf * 0.88f,
            -0x1,
            -0x1000000,
            TileMode.CLAMP
        )
        // Both ends share one colour, so the solid ring is flat even though it uses a gradient
        // shader.
        ringPaint.shader = LinearGradient(
            -hw,
            -hh,
            hw,
            hh,
            -0xbbbbbc,
            -0xbbbbbc,
            TileMode.CLAMP
        )
        dashedPaint.shader = LinearGradient(
            -hw,
            -hh,
            hw,
            hh,
            -0x777778,
            -0xbbbbbc,
            TileMode.CLAMP
        )
    }

    @Override
    override fun setAlpha(alpha: Int) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    @Override
    override fun setColorFilter(colorFilter: ColorFilter?) {
        throw NotImplementedError("An operation is not implemented: not implemented")
    }

    @Override
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    init {
        val fill = Paint(Paint.ANTI_ALIAS_FLAG)
        fillPaint = fill
        val ring = Paint(Paint.ANTI_ALIAS_FLAG)
        // Strokes are 2dp converted to pixels, for example 6 px at density 3; a null res throws at
        // the non-null assertion.
        ring.setStyle(Style.STROKE)
        ring.setStrokeWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                res!!.displayMetrics
            )
        )
        ringPaint = ring
        val dashed = Paint(Paint.ANTI_ALIAS_FLAG)
        dashed.setStyle(Style.STROKE)
        dashed.setPathEffect(DashPathEffect(floatArrayOf(10f, 10f), 0f))
        dashed.setStrokeWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f, res.displayMetrics
            )
        )
        dashedPaint = dashed
    }
}
