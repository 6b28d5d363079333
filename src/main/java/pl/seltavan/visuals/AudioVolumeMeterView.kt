/*
 * Shows left and right audio levels as two horizontal bars that fill from the left, shaded green
 * through yellow to red, with ticks and decibel labels in the band between them. setLevels
 * converts linear levels to decibels and schedules a redraw. onMeasure builds the gradient that
 * onDraw paints with, since the gradient depends on the measured width.
 */
package pl.seltavan.visuals

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.roundToInt
import pl.seltavan.R
import util.textCenterOffset

class AudioVolumeMeterView(context: Context, set: AttributeSet?) : View(context, set, 0) {
    private val backgroundPaint: Paint
    private val gradientPaint: Paint
    private val textPaint: Paint
    private val barBounds: Rect

    /**
     * Levels are held in decibels; -60 or lower draws an empty bar.
     */
    private var leftLevelDb = -60f
    private var rightLevelDb = -60f

    init {
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(50, 0, 0, 0)
        }
        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.RIGHT
        }
        barBounds = Rect()

        textPaint.textSize = context.resources.getDimension(R.dimen.audio_meter_text_size)
        // Text and tick color come from the theme's colorControlNormal and replace the white set
        // above, falling back to transparent when the theme has no value.
        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorControlNormal))
        val tintColor = typedArray.getColor(0, Color.TRANSPARENT)
        typedArray.recycle()

        textPaint.color = tintColor
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val greenColor = context.getColor(R.color.green)
        // Combined with drawBar's scale, the stops at 60%, 80% and 100% of the width fall at -24,
        // -12 and 0 dB, so a bar is plain green up to -24 dB.
        gradientPaint.shader = LinearGradient(
                0f,
                0f,
                measuredWidth.toFloat(),
                0f,
                intArrayOf(greenColor, Color.YELLOW, Color.RED),
                floatArrayOf(0.6f, 0.8f, 1f),
                Shader.TileMode.REPEAT
        )
    }

    fun drawBar(canvas: Canvas, rect: Rect, levelDB: Float) {
        // Maps -60..0 dB linearly onto 0..width, e.g. -30 dB fills half. Lower levels, including
        // the negative infinity from a zero input, clamp to an empty bar; levels above 0 dB reach
        // past the right edge.
        rect.right = (max(0f, levelDB / 60f + 1f) * width).toInt()
        canvas.drawRect(rect, gradientPaint)
    }

    fun setLevels(left: Float, right: Float) {
        // 20 * log10 turns amplitude into decibels: 1.0 gives 0 dB and 0.5 about -6 dB.
        leftLevelDb = 20 * log10(left.toDouble()).toFloat()
        rightLevelDb = 20 * log10(right.toDouble()).toFloat()
        postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        barBounds.set(0, 0, width, height)
        canvas.drawRect(barBounds, backgroundPaint)
        val ascent = -textPaint.ascent()
        val textSize = (ascent + textPaint.descent()) / 2f
        val textHeight = textSize.roundToInt()
        // textHeight is half the font height. The top bar ends textHeight above the middle; the
        // offset moves it to run from height/2 + textHeight to the bottom, leaving a band 2 *
        // textHeight tall for labels.
        barBounds.bottom = height / 2 - textHeight

        drawBar(canvas, barBounds, leftLevelDb)

        barBounds.offset(0, height / 2 + textHeight)
        drawBar(canvas, barBounds, rightLevelDb)

        // Draw tick marks and dB labels
        val textOffset = width / 10
        // Ticks at width - i * width/10, labelled -6i dB, match drawBar's scale: i = 3 gives 0.7 *
        // width and -18 dB, where a -18 dB bar ends. Labels end at their tick, and tick marks
        // cover the top and bottom 10% of the height.
        for (i in 0 until 10) {
            val position = width.toFloat() - i * textOffset
            val endDistance = height * 0.1f
            val startDistance = height / 2f
            canvas.drawLine(position, 0f, position, endDistance, textPaint)
            canvas.drawLine(position, (height).toFloat() - endDistance, position, (height).toFloat(), textPaint)
            val verticalOffset = startDistance - textPaint.textCenterOffset()
            val db = -6 * i
            canvas.drawText(db.toString(), position, verticalOffset, textPaint)
        }
    }
}
