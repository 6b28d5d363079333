/*
 * Pushes each animation frame into the target b, chosen by the mode code a. Mode 0 sets a
 * SearchOrbView colour, and mode 1 and every other code set a drawable's progress.
 */
package androidx.leanback.widget

import android.animation.ValueAnimator

import drawables.IndicatorDrawable
import drawables.ProgressDrawable

class t_2(
  @JvmField val b: Any,
  @JvmField val a: Int
) : ValueAnimator.AnimatorUpdateListener
{
  override fun onAnimationUpdate(animation: ValueAnimator)
  {
    // Any code other than 0 or 1 falls to the else branch, so b must then be an IndicatorDrawable
    // or the cast throws ClassCastException.
    when(a)
    {
      0    ->
      {
        (b as SearchOrbView).setOrbViewColor(animation.animatedValue as Int)
      }
      1    ->
      {
        val ob1 = b as ProgressDrawable

        ob1.progress = animation.animatedValue as Float
        // invalidateSelf asks for a redraw so the new progress shows on the next frame.
        ob1.invalidateSelf()
      }
      else ->
      {
        val ob2 = b as IndicatorDrawable

        ob2.progress = animation.animatedValue as Float
        ob2.invalidateSelf()
      }
    }
  }
}
