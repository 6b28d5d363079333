package tuning;

import android.widget.CompoundButton;

import androidx.appcompat.widget.c0_2;

import pl.seltavan.visuals.AdjustSlider;

public final class AdjustSliderToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Object owner;
    public final int mode;
    public final AdjustSlider slider;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Mode 0 treats owner as ExposureTime. Any other mode casts it to WhiteBalance, so the
        // owner must match the mode.
        switch (this.mode) {
            case 0: {
                ExposureTime exposureTime = (ExposureTime) this.owner;
                AdjustSlider adjustSlider = this.slider;
                ga.u_2.k(exposureTime, "this$0");
                ga.u_2.k(adjustSlider, "$adjustSlider");
                if (isChecked) {
                    Setting<Byte> setting = exposureTime.setting;
                    // When setting is null, the write is skipped, but the slider is still
                    // disabled.
                    if (setting != null) {
                        int autoMode = exposureTime.expAutoMode;
                        // A stored mode of 0 is rejected. This branch ends by throwing, so 0 never
                        // reaches the setting.
                        if (autoMode == 0) {
                            ga.u_2.w("expAutoMode");
                            throw null;
                        }
                        setting.setValue(c0_2.a(autoMode));
                    }
                    adjustSlider.setEnabled(false);
                } else {
                    Setting<Byte> setting = exposureTime.setting;
                    if (setting != null) {
                        int manualMode = exposureTime.expManualMode;
                        if (manualMode == 0) {
                            ga.u_2.w("expManualMode");
                            throw null;
                        }
                        setting.setValue(c0_2.a(manualMode));
                    }
                    // Manual mode re-enables the slider, so the user can set the value by hand.
                    adjustSlider.setEnabled(true);
                }
                return;
            }
            default: {
                WhiteBalance whiteBalance = (WhiteBalance) this.owner;
                AdjustSlider adjustSlider = this.slider;
                ga.u_2.k(whiteBalance, "this$0");
                ga.u_2.k(adjustSlider, "$adjustSlider");
                if (isChecked) {
                    // White balance writes 1 when checked and 0 otherwise. This setting is not
                    // null-checked.
                    whiteBalance.setting.setValue((byte) 1);
                    adjustSlider.setEnabled(false);
                } else {
                    whiteBalance.setting.setValue((byte) 0);
                    adjustSlider.setEnabled(true);
                }
                return;
            }
        }
    }

    public AdjustSliderToggleListener(Object object, AdjustSlider adjustSlider, int n) {
        this.mode = n;
        this.owner = object;
        this.slider = adjustSlider;
    }
}
