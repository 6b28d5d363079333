/*
 * Reacts to a preference change for type 0 itself; for any other type it hands the change to
 * TvAudioConfigureFragment, whose result decides whether the change is kept. For type 0 the audio
 * source list is reloaded, and the primary driver is switched off when a USB device is selected.
 */
package app.camera.settings;

import android.media.AudioDeviceInfo;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import pl.seltavan.config.prefs.AudioSourcePreference;
import pl.seltavan.tv.TvAudioConfigureFragment;

public final class AudioSourceChangeListener implements Preference.OnPreferenceChangeListener {
    public final AudioSourcePreference audioSourcePref;
    public final SwitchPreference primaryAudioDriver;
    public final int type;

    public AudioSourceChangeListener(AudioSourcePreference audioSourcePref, SwitchPreference primaryAudioDriver, int type) {
        this.type = type;
        this.audioSourcePref = audioSourcePref;
        this.primaryAudioDriver = primaryAudioDriver;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object new_value) {
        switch (type) {
            case 0: {
                // Reload gets true only when the new value is exactly Boolean.FALSE; a non-Boolean
                // value counts as not false.
                audioSourcePref.reloadDevices(Boolean.FALSE.equals(new_value));
                // turn the primary driver off while a USB device is the selected source
                if (Boolean.TRUE.equals(new_value) && primaryAudioDriver.isChecked()) {
                    final var dev = audioSourcePref.getSelectedItem();
                    if (dev != null && dev.getType() == AudioDeviceInfo.TYPE_USB_DEVICE)
                        primaryAudioDriver.setChecked(false);
                }
                // For type 0 the change is always accepted, even after the primary driver has been
                // unchecked.
                return true;
            }
            default: {
                return TvAudioConfigureFragment.onAudioSourceChanged(
                        audioSourcePref,
                        primaryAudioDriver,
                        pref,
                        new_value);
            }
        }
    }
}
