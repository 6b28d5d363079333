/*
 * Click handler that hands a new ResetSliderCoroutine, built from the control and slider, to
 * v7_2.o with the control as first argument.
 */
package tuning;

import a3.v7_2;

import android.view.View;

import pl.seltavan.visuals.AdjustSlider;

public final class SliderLaunchClickListener implements View.OnClickListener {
    public final TunableControl owner;
    public final AdjustSlider slider;

    public SliderLaunchClickListener(TunableControl tunableControl, AdjustSlider adjustSlider) {
        this.owner = tunableControl;
        this.slider = adjustSlider;
    }

    @Override
    public final void onClick(View view) {
        TunableControl control = this.owner;
        AdjustSlider adjustSlider = this.slider;
        ga.u_2.k(control, "this$0");
        ga.u_2.k(adjustSlider, "$adjustSlider");
        // A fresh ResetSliderCoroutine is built on every click, passed with null and 3 as the
        // other arguments.
        v7_2.o(control, null, new ResetSliderCoroutine(control, adjustSlider, null), 3);
    }
}
