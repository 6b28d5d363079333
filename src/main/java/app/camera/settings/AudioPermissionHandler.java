/*
 * Serves the settings screen in two ways. As the result callback of a multi-permission request, it
 * checks the auto-record box once every permission is granted. As a summary provider, it shows a
 * red warning while no audio source is enabled.
 */
package app.camera.settings;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;

import pl.seltavan.R;

public final class AudioPermissionHandler implements ActivityResultCallback<Map<String, Boolean>>, Preference.SummaryProvider {
    public final SettingsFragment fragment;

    public AudioPermissionHandler(SettingsFragment sf) {
        fragment = sf;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> opt_result) {
        final var perm_map = opt_result;
        // An empty result map also counts as granted, and an absent checkbox is skipped.
        if (perm_map.isEmpty()
                || perm_map.values().stream().allMatch(Boolean.TRUE::equals)) {
            var pref = (CheckBoxPreference) fragment.findPreference("pref_record_auto");
            if (pref != null)
                pref.setChecked(true);
        }
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        SpannableString spanned_summary = null;
        // Primary audio also reads as off without RECORD_AUDIO. When either source is on, the
        // summary stays null.
        if (!fragment.getPreferences().isPrimaryAudioEnabled() && !fragment.getPreferences().isSecondaryAudioEnabled()) {
            spanned_summary = new SpannableString(fragment.getString(R.string.no_audio_sources));
            final var color = fragment.getResources().getColor(R.color.errorColor, preference.getContext().getTheme());
            spanned_summary.setSpan(new ForegroundColorSpan(color), 0, spanned_summary.length(), 0);
        }

        return spanned_summary;
    }
}
