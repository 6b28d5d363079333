/*
 * Runs once a UsbServiceApi is delivered to an AudioConfigureFragment. Type 0 registers the
 * fragment for device events and subscribes its audio preferences to the service's level streams;
 * other types refresh the audio device preference. Each subscription is a CallbackObserver whose
 * first part forwards float arrays to a preference callback and whose second is a handler bound to
 * the fragment and a switch preference.
 */
package app.camera.settings;

import androidx.preference.SwitchPreference;

import app.usb.ServiceBinderFragment;
import app.usb.UsbServiceApi;
import audioui.SecondaryAudioHandler;
import configui.ConfigChangeHandler;
import lambdas.CallbackObserver;
import pl.seltavan.config.AudioConfigureFragment;
import pl.seltavan.config.prefs.AudioSourcePreference;
import pl.seltavan.config.prefs.NextAudioSourcePreference;

public final class AudioConfigureConsumer implements ServiceBinderFragment.ServiceCallback {
    public final int type;
    public final AudioConfigureFragment fragment;

    public AudioConfigureConsumer(AudioConfigureFragment owner, int type) {
        this.type = type;
        this.fragment = owner;
    }

    @Override
    public void deliver(Object arg) {
        final var audioConfigure = this.fragment;
        switch (this.type) {
            case 0 -> {
                final var api = (UsbServiceApi) arg;
                api.addDeviceListener(audioConfigure);
                // Any of these lookups may return null. Each subscription below is skipped when
                // its own preference is missing, while primaryAudioDriver and next_mic_enabled are
                // passed on as found.
                final var primaryAudioDriver = (SwitchPreference) audioConfigure.findPreference("pref_primary_audio_enabled");
                final var audioSourcePref = (AudioSourcePreference) audioConfigure.findPreference("pref_audio_source");
                final var next_mic_enabled = (SwitchPreference) audioConfigure.findPreference("pref_secondary_audio_enabled");
                final var next_audio_pref = (NextAudioSourcePreference) audioConfigure.findPreference("pref_next_audio_device");
                if (audioSourcePref != null) {
                    // The device list is reloaded with true only while secondary audio is off.
                    audioSourcePref.reloadDevices(!audioConfigure.getPreferences().isSecondaryAudioEnabled());
                    final var volumes = api.getAudioController().primaryLevels;
                    final var volume_sub = new CallbackObserver<>(
                            new FloatArrayConsumer(audioSourcePref.volumeListener, 1),
                            new ConfigChangeHandler(audioSourcePref,
                                    audioConfigure,
                                    primaryAudioDriver,
                                    3));
                    volumes.subscribe(volume_sub);
                    // The fragment's disposables hold the subscription so it can be disposed along
                    // with the others.
                    audioConfigure.disposables.add(volume_sub);
                }

                if (next_audio_pref != null) {
                    final var levels = api.getAudioController().secondaryLevels;
                    final var rms_sub = new CallbackObserver<>(
                            new WaveformConsumer(next_audio_pref.rmsCallback, 0),
                            new SecondaryAudioHandler(audioConfigure, next_mic_enabled, 3));
                    levels.subscribe(rms_sub);
                    audioConfigure.disposables.add(rms_sub);
                }
            }
            default -> {
                final var api = (UsbServiceApi) arg;
                audioConfigure.updateAudioDevicePreference(api);
            }
        }
    }
}
