/*
 * Applies each animation frame to the target b, picked by the code a. Mode 0 lifts a
 * SearchOrbView, and other codes set a drawable's alpha level from the animated Int.
 */
package androidx.leanback.widget

import android.animation.ValueAnimator

import drawables.IndicatorDrawable
import drawables.ProgressDrawable

class u_2(@JvmField val b: Any, @JvmField val a: Int) :
  ValueAnimator.AnimatorUpdateListener
{
  override fun onAnimationUpdate(animation: ValueAnimator)
  {
    when(a)
    {
      // Reads animatedFraction, the interpolated fraction, rather than animatedValue, so the orb's
      // height does not depend on the animator's value type.
      0    ->
      {
        (b as SearchOrbView).setSearchOrbZ(animation.animatedFraction)
      }
      1    ->
      {
        val ob1 = b as ProgressDrawable

        ob1.alphaLevel = animation.animatedValue as Int
      }
      else ->
      {
        val ob2 = b as IndicatorDrawable

        ob2.alphaLevel = animation.animatedValue as Int
      }
    }
  }
}
