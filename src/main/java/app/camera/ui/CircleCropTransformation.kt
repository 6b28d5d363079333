/*
 * Picasso transformation that returns a new square bitmap, as wide as the source's shorter side,
 * with the source painted inside an anti-aliased circle.
 */
package app.camera.ui

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader.TileMode
import com.squareup.picasso.Transformation
import kotlin.math.min

class CircleCropTransformation : Transformation {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    @Override
    override fun transform(source: Bitmap): Bitmap {
        // The shader is anchored at the origin, so a 400x300 source gives a 300x300 output whose
        // circle shows the source's top-left 300x300 region.
        val bmin = min(source.width, source.height)
        val out = Bitmap.createBitmap(bmin, bmin, source.config)
        val canvas = Canvas(out)
        val shader = BitmapShader(source, TileMode.CLAMP, TileMode.CLAMP)
        paint.shader = shader
        canvas.drawCircle(bmin / 2.0f, bmin / 2.0f, bmin / 2.0f, paint)
        source.recycle()
        return out
    }

    @Override
    override fun key() = "circle"
}
