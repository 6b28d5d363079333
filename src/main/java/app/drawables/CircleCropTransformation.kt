package app.drawables

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import app.imageloading.BitmapTransformation
import kotlin.math.min

class CircleCropTransformation : BitmapTransformation {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun key() = "circle"

    override fun transform(source: Bitmap): Bitmap {
        // Crops to the shorter side. A 400x300 source gives a 300x300 result. The shader is
        // offset by half the cut, so the circle samples the source's centre square.
        val size = min(source.width, source.height)
        val result = Bitmap.createBitmap(size, size, source.config)

        val canvas = Canvas(result)
        canvas.drawCircle(
            size / 2f,
            size / 2f,
            size / 2f,
            paint.apply {
                shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
                    setLocalMatrix(Matrix().apply { setTranslate((size - source.width) / 2f, (size - source.height) / 2f) })
                }
            })
        // The source is recycled here and must not be used after transform returns.
        source.recycle()
        return result
    }
}
