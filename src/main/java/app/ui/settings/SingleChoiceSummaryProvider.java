/*
 * Summary provider for a single-choice preference. It builds the text from the preference stored
 * at construction and the one passed in, through SingleChoicePreference.composeSummary.
 */
package app.ui.settings;

import androidx.preference.Preference;

import pl.seltavan.config.prefs.SingleChoicePreference;

public final class SingleChoiceSummaryProvider implements Preference.g_2 {
    public final int kind;
    public final SingleChoicePreference preference;

    public SingleChoiceSummaryProvider(SingleChoicePreference singleChoicePreference, int i) {
        this.kind = i;
        this.preference = singleChoicePreference;
    }

    @Override
    public final CharSequence f(Preference preference) {
        // The kind is stored, but every value takes this same branch.
        switch (this.kind) {
            default:
                return SingleChoicePreference.composeSummary(this.preference, (SingleChoicePreference) preference);
        }
    }
}
