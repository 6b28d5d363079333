/*
 * Reacts to a toggle by writing a setting value and enabling the slider only while the toggle is
 * unchecked. The mode field picks the target: 0 treats owner as ExposureTime and writes a bit from
 * its exposure mode when checked or its metering mode when unchecked; any other value treats owner
 * as WhiteBalance and writes 1 when checked or 0 when unchecked.
 */
package tuning;

import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

import pl.seltavan.visuals.AdjustSlider;

public final class AdjustSliderToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final Object owner;
    public final int mode;
    public final AdjustSlider slider;

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                ExposureTime exposureTime = (ExposureTime) this.owner;
                AdjustSlider adjustSlider = this.slider;
                Intrinsics.checkNotNullParameter(exposureTime, "this$0");
                Intrinsics.checkNotNullParameter(adjustSlider, "$adjustSlider");
                if (isChecked) {
                    ControlAccessor<Byte> setting = exposureTime.getByteSettings();
                    // A null accessor skips the write, but the slider is still disabled below.
                    if (setting != null) {
                        int autoMode = exposureTime.getExposureMode();
                        // Zero marks the mode as never set, so the uninitialized-property
                        // exception is raised instead of writing a value.
                        if (autoMode == 0) {
                            Intrinsics.throwUninitializedPropertyAccessException("expAutoMode");
                            throw null;
                        }
                        // Modes 2..5 are the AE mode bits 1, 2, 4 and 8.
                        setting.setValue((byte) ((1 << autoMode) >> 2));
                    }
                    adjustSlider.setEnabled(false);
                } else {
                    ControlAccessor<Byte> setting = exposureTime.getByteSettings();
                    if (setting != null) {
                        int manualMode = exposureTime.getMeteringMode();
                        if (manualMode == 0) {
                            Intrinsics.throwUninitializedPropertyAccessException("expManualMode");
                            throw null;
                        }
                        // Same shift as the checked branch: manualMode 3 gives (1 << 3) >> 2 = 2,
                        // while 1 would give 0.
                        setting.setValue((byte) ((1 << manualMode) >> 2));
                    }
                    adjustSlider.setEnabled(true);
                }
                return;
            }
            default: {
                WhiteBalance whiteBalance = (WhiteBalance) this.owner;
                AdjustSlider adjustSlider = this.slider;
                Intrinsics.checkNotNullParameter(whiteBalance, "this$0");
                Intrinsics.checkNotNullParameter(adjustSlider, "$adjustSlider");
                if (isChecked) {
                    whiteBalance.getSetting().setValue((byte) 1);
                    adjustSlider.setEnabled(false);
                } else {
                    whiteBalance.getSetting().setValue((byte) 0);
                    adjustSlider.setEnabled(true);
                }
                return;
            }
        }
    }

    /**
     * n selects the branch in onCheckedChanged, and object must match it, ExposureTime for 0 and
     * WhiteBalance otherwise, or the cast there throws ClassCastException.
     */
    public AdjustSliderToggleListener(Object object, AdjustSlider adjustSlider, int n) {
        this.mode = n;
        this.owner = object;
        this.slider = adjustSlider;
    }
}
