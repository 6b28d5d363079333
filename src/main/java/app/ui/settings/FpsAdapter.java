/*
 * Single-choice adapter for frame rates. Each Integer entry gets its label from the owning
 * FPSPreference's formatFps, so the list and the preference show rates in the same format.
 */
package app.ui.settings;

import android.content.Context;

import pl.seltavan.config.prefs.FPSPreference;

public class FpsAdapter extends SingleChoiceAdapter {
    public final FPSPreference preference;

    public FpsAdapter(FPSPreference fpsPreference, Context context) {
        super(context);
        this.preference = fpsPreference;
    }

    @Override
    public CharSequence getLabel(int i, Object obj) {
        Integer integer = (Integer) obj;
        return this.preference.formatFps(integer);
    }
}
