package util

import android.graphics.Paint

/**
 * How far the middle of the text sits from its baseline (negative, upwards): drawing at
 * y - textCenterOffset() centres the text vertically on y.
 */
fun Paint.textCenterOffset(): Float = (ascent() + descent()) / 2f
