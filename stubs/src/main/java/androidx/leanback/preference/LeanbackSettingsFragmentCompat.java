/*
 * Stand-in for androidx.leanback.preference.LeanbackSettingsFragmentCompat
 * (androidx.leanback:leanback-preference, not served on Maven Central): hosts the settings panels,
 * one at a time, with the earlier ones on its back stack. Layout: leanback_stub_settings_fragment.
 */
package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import pl.seltavan.R;

public abstract class LeanbackSettingsFragmentCompat extends Fragment implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    private static final String PREFERENCE_FRAGMENT_TAG =
            "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.leanback_stub_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // Back then closes the panels of this fragment's own back stack first.
            getParentFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
            onPreferenceStartInitialScreen();
        }
    }

    /** Called once, on first creation, to show the root panel. */
    public abstract void onPreferenceStartInitialScreen();

    /** Shows the fragment as the current panel; the panel that it replaces goes on the back stack. */
    public void startPreferenceFragment(@NonNull Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (manager.findFragmentByTag(PREFERENCE_FRAGMENT_TAG) != null) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.settings_preference_fragment_container, fragment, PREFERENCE_FRAGMENT_TAG).commit();
    }

    /**
     * Opens no panel of its own: list and text preferences then get the dialogs of
     * androidx.preference.
     */
    @Override
    public boolean onPreferenceDisplayDialog(@NonNull PreferenceFragmentCompat caller, Preference pref) {
        return false;
    }
}
