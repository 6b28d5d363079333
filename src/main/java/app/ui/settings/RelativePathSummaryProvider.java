/*
 * Summary provider for a relative-path preference. It builds the text from the preference stored
 * at construction and the one passed in, through RelativePathPreference.composeSummary.
 */
package app.ui.settings;

import androidx.preference.Preference;

import pl.seltavan.config.prefs.RelativePathPreference;

public final class RelativePathSummaryProvider implements Preference.g_2 {
    public final int kind;
    public final RelativePathPreference preference;

    public RelativePathSummaryProvider(RelativePathPreference relativePathPreference, int i) {
        this.kind = i;
        this.preference = relativePathPreference;
    }

    @Override
    public final CharSequence f(Preference preference) {
        // The kind is stored, but every value takes this same branch.
        switch (this.kind) {
            default:
                return RelativePathPreference.composeSummary(this.preference, (RelativePathPreference) preference);
        }
    }
}
