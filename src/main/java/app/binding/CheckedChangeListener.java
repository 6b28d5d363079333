/*
 * Routes a switch's checked-state change to one of three handlers chosen by kind; owner and target
 * are cast to the objects that handler needs. Kind 0, and any kind other than 0 or 1, map the
 * switch to a capture mode and push it into settings and a shutter button. Kind 1 toggles the
 * bitrate controls of a dialog.
 */
package app.binding;

import android.widget.CompoundButton;

import pl.seltavan.OverlayFragment;
import pl.seltavan.config.prefs.BitratePreference;
import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.visuals.ShutterButton;

import app.camera.ui.CaptureMode;
import app.ui.binding.ControlPanelViews;
import pl.seltavan.databinding.TvOverlayBinding;
import kotlin.jvm.internal.Intrinsics;
import app.camera.settings.AppSettings;

public final class CheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        CaptureMode captureMode = CaptureMode.STILL;
        CaptureMode captureMode2 = CaptureMode.VIDEO;
        // If kind does not match the owner and target passed in, the casts below fail with a
        // ClassCastException.
        switch (this.kind) {
            case 0:
                AppSettings appSettings = (AppSettings) this.owner;
                ShutterButton shutterButton = (ShutterButton) this.target;
                int i = OverlayFragment.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(appSettings, "$preferences");
                Intrinsics.checkNotNullParameter(shutterButton, "$shutterBtn");
                // Checked means STILL and unchecked means VIDEO. The mode button's initial checked
                // state in ViewBindingRunnable uses the same mapping.
                CaptureMode captureMode3 = z ? captureMode : captureMode2;
                appSettings.setRecordMode(captureMode3);
                shutterButton.setRecMode(captureMode3);
                return;
            case 1:
                BitratePreference.BitrateDialog bitrateDialog = (BitratePreference.BitrateDialog) this.owner;
                ControlPanelViews controlPanelViews = (ControlPanelViews) this.target;
                int i2 = BitratePreference.BitrateDialog.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(bitrateDialog, "this$0");
                Intrinsics.checkNotNullParameter(controlPanelViews, "$binding");
                // The dialog's controls are enabled only while the switch is off.
                bitrateDialog.setControlsEnabled(!z);
                // When the switch is turned off with no rate chosen, a default of 4 is applied.
                // The seek bar counts from the minimum, so with minBitrateMbps 2 the progress
                // becomes 2.
                if (bitrateDialog.selectedMbps == 0 && !z) {
                    bitrateDialog.selectedMbps = 4;
                    controlPanelViews.seekBar.setProgress(4 - bitrateDialog.minBitrateMbps);
                }
                return;
            default:
                AppSettings appSettings2 = (AppSettings) this.owner;
                TVOverlayFragment tVOverlayFragment = (TVOverlayFragment) this.target;
                int i3 = TVOverlayFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(appSettings2, "$preferences");
                Intrinsics.checkNotNullParameter(tVOverlayFragment, "this$0");
                captureMode = z ? captureMode : captureMode2;
                // The setting is stored before the binding is checked, so a missing binding still
                // leaves the new mode saved when the exception is thrown.
                appSettings2.setRecordMode(captureMode);
                TvOverlayBinding overlayBinding = tVOverlayFragment.binding;
                if (overlayBinding != null) {
                    ((ShutterButton) overlayBinding.recordBtn).setRecMode(captureMode);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
        }
    }

    public CheckedChangeListener(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
    }
}
