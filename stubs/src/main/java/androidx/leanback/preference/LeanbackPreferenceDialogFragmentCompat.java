/*
 * Stand-in for androidx.leanback.preference.LeanbackPreferenceDialogFragmentCompat
 * (androidx.leanback:leanback-preference, not served on Maven Central): a settings panel for one
 * DialogPreference, drawn by the subclass.
 */
package androidx.leanback.preference;

import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;

public class LeanbackPreferenceDialogFragmentCompat extends Fragment {

    /**
     * The preference named by the "key" argument, looked up in the target fragment (the
     * preference fragment that opened this panel).
     */
    @SuppressWarnings("deprecation")
    public DialogPreference getPreference() {
        DialogPreference.TargetFragment target = (DialogPreference.TargetFragment) getTargetFragment();
        return (DialogPreference) target.findPreference(requireArguments().getString("key"));
    }
}
