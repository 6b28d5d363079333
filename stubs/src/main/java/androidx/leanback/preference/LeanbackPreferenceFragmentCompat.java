/*
 * Stand-in for androidx.leanback.preference.LeanbackPreferenceFragmentCompat
 * (androidx.leanback:leanback-preference, not served on Maven Central): a preference list shown
 * inside a LeanbackSettingsFragmentCompat.
 */
package androidx.leanback.preference;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {

    /** Clicks on fragment, screen and dialog preferences go to the enclosing settings fragment. */
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
