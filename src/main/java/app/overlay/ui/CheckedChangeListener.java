/*
 * Handles a toggle's checked change in one of three ways, chosen by the constructor that built the
 * listener. Two of them switch between still and video recording: they save the mode to
 * preferences and show it on a shutter button. The third ties a bitrate slider to the toggle. The
 * two untyped fields hold the constructor's arguments and are cast back according to kind, so each
 * constructor's argument types must match the casts in its case.
 */
package app.overlay.ui;

import android.widget.CompoundButton;

import app.camera.settings.AppPreferences;
import pl.seltavan.config.prefs.BitratePreference;
import pl.seltavan.tv.TVOverlayFragment;
import pl.seltavan.visuals.RecMode;
import pl.seltavan.visuals.ShutterButton;

import camera.SettingsPanel;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final Object first;
    public final Object second;
    // Selects which of the handlers below this instance runs
    public final int kind;

    @Override
    public final void onCheckedChanged(final CompoundButton toggle, final boolean on) {
        final RecMode STILL = RecMode.STILL;
        final RecMode VIDEO = RecMode.VIDEO;

        switch (kind) {
            case 0:  {
                final AppPreferences preferences = (AppPreferences) first;
                final ShutterButton shutterBtn = (ShutterButton) second;

                // Checked means STILL and unchecked means VIDEO, and the same mode goes to both
                // preferences and the button so they agree.
                final RecMode mode = on ? STILL : VIDEO;
                preferences.setRecMode(mode);
                shutterBtn.setRecMode(mode);
                break;
            }
            case 1:  {
                final BitratePreference.BitrateDialogFragment BitrateDialogFragment = (BitratePreference.BitrateDialogFragment) first;
                final SettingsPanel binding = (SettingsPanel) second;

                // Checked disables the slider and unchecked enables it.
                BitrateDialogFragment.setSliderEnabled(!on);
                // Leaving the default level switches to a manual level of 4
                if (BitrateDialogFragment.level == 0 && !on) {
                    BitrateDialogFragment.level = 4;
                    // The seek bar counts from minLevel, so level 4 with a minLevel of 1 sets
                    // progress 3.
                    binding.bitrateSeekBar.setProgress(4 - BitrateDialogFragment.minLevel);
                }
                break;
            }
            case 2:  {
                final AppPreferences preferences = (AppPreferences) first;
                final TVOverlayFragment TVOverlayFragment = (TVOverlayFragment) second;

                final RecMode mode = on ? STILL : VIDEO;
                preferences.setRecMode(mode);
                // Same as case 0, but the shutter button is reached through the TV fragment's
                // binding when the change happens.
                TVOverlayFragment.binding.shutterBtn.setRecMode(mode);
                break;
            }
        }
    }

    public CheckedChangeListener(BitratePreference.BitrateDialogFragment first, SettingsPanel second) {
        this.kind = 1;
        this.first = first;
        this.second = second;
    }

    public CheckedChangeListener(AppPreferences first, TVOverlayFragment second) {
        this.kind = 2;
        this.first = first;
        this.second = second;
    }

    public CheckedChangeListener(AppPreferences first, ShutterButton second) {
        this.kind = 0;
        this.first = first;
        this.second = second;
    }

}
