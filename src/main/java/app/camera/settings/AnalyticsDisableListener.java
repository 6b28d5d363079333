/*
 * Handles a dialog button press that turns analytics off: it unchecks the given switch preference,
 * disables crash reporting, then shows a toast using the view model's context.
 */
package app.camera.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import app.analytics.CrashReportsKt;
import kotlin.jvm.internal.Intrinsics;
import pl.seltavan.R;
import pl.seltavan.config.ConfigurationViewModel;

public final class AnalyticsDisableListener implements DialogInterface.OnClickListener {

    public final SwitchPreference switchPreference;
    public final ConfigurationViewModel.AnalyticsListener viewModel;



    public AnalyticsDisableListener(final SwitchPreference switchPreference,
                                    final ConfigurationViewModel.AnalyticsListener viewModel) {
        this.switchPreference = switchPreference;
        this.viewModel = viewModel;
    }

    @Override
    public void onClick(final DialogInterface d, int which) {

        // Each check throws if its value is null, so a null dialog or field stops the handler
        // before the preference is touched.
        Intrinsics.checkNotNullParameter(switchPreference, "$switchPreference");
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        Intrinsics.checkNotNullParameter((Object) d, "<anonymous parameter 0>");

        ((TwoStatePreference) switchPreference).setChecked(false);
        CrashReportsKt.disableCrashReporting();


        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(viewModel.getContext(), R.string.analytics_disabled, 1).show();
    }
}
