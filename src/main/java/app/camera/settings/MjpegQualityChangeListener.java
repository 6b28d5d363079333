/*
 * Ties the MJPEG quality preference to the decoder type choice. Each new decoder type value is
 * tested against "SW", and the result is passed to the quality preference's Q. Both kind values
 * behave the same way.
 */
package app.camera.settings;

import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;

public final class MjpegQualityChangeListener implements Preference.OnPreferenceChangeListener {
    public final int kind;
    public final Preference mjpegQualityPreference;

    public MjpegQualityChangeListener(Preference preference, int kind) {
        this.kind = kind;
        this.mjpegQualityPreference = preference;
    }

    // Updates the quality preference depending on whether the "SW" decoder was chosen.
    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        switch (kind) {
            case 0: {
                Preference mjpegQualityPreference = this.mjpegQualityPreference;
                // Example: "SW" passes true and any other value passes false. Returning true tells
                // the preference framework to accept the new value.
                mjpegQualityPreference.Q(Intrinsics.areEqual(obj, "SW"));
                return true;
            }
            default: {
                Preference mjpegQualityPreference = this.mjpegQualityPreference;
                mjpegQualityPreference.Q(Intrinsics.areEqual(obj, "SW"));
                return true;
            }
        }
    }
}
