/*
 * Forwards a Throwable to TvAudioConfigureFragment error handlers, together with the fragment and
 * SwitchPreference captured at construction. Kind 0 selects onSecondarySourceError and any other
 * kind onPrimaryVolumeError. The error arrives through c from w7.e_2 as an Object and is cast to
 * Throwable.
 */
package app.listeners;

import androidx.preference.SwitchPreference;

import pl.seltavan.tv.TvAudioConfigureFragment;

import w7.e_2;

public final class TvAudioErrorCallback implements e_2 {
    public final int kind;
    public final TvAudioConfigureFragment fragment;
    public final SwitchPreference preference;

    public TvAudioErrorCallback(TvAudioConfigureFragment tvAudioConfigureFragment, SwitchPreference switchPreference, int i) {
        this.kind = i;
        this.fragment = tvAudioConfigureFragment;
        this.preference = switchPreference;
    }

    @Override
    public final void c(Object obj) {
        switch (this.kind) {
            case 0:
                TvAudioConfigureFragment.onSecondarySourceError(this.fragment, this.preference, (Throwable) obj);
                return;
            default:
                TvAudioConfigureFragment.onPrimaryVolumeError(this.fragment, this.preference, (Throwable) obj);
                return;
        }
    }
}
