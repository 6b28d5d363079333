/*
 * Labels each frame-rate entry of a single-choice list with the rate as formatted by FpsFormatter,
 * followed by " fps".
 */
package app.prefdialog;

import android.content.Context;

import java.util.Locale;
import java.util.Objects;

import pl.seltavan.config.prefs.FPSPreference;

import app.ui.settings.SingleChoiceAdapter;
import app.util.FpsFormatter;

public final class FpsChoiceAdapter extends SingleChoiceAdapter<Integer> {

    public final FPSPreference preference;

    @Override
    public final CharSequence getLabel(int position, Integer item) {
        Integer num = (Integer) item;
        FPSPreference preference = this.preference;
        int intValue = num.intValue();
        // The preference is only null-checked here; the label depends on the item alone.
        Objects.requireNonNull(preference);
        // Locale.US fixes the locale used to build the label, whatever the device language.
        return String.format(Locale.US, "%s fps", FpsFormatter.formatFps(intValue));
    }

    public FpsChoiceAdapter(FPSPreference fPSPreference, Context context) {
        super(context);
        this.preference = fPSPreference;
    }
}
