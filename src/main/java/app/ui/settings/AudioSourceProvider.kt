/*
 * Each call builds a new AudioSourceAdapter from the preference, using the preference's own
 * context.
 */
package app.ui.settings

import pl.seltavan.config.prefs.AudioSourcePreference

class AudioSourceProvider(private val preference: AudioSourcePreference): () -> AudioSourcePreference.AudioSourceAdapter {

    override fun invoke(): AudioSourcePreference.AudioSourceAdapter {
        return preference.AudioSourceAdapter(preference.context)
    }
}
