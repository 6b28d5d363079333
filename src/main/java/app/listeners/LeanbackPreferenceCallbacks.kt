/*
 * Settings host that decides where each preference click opens. onPreferenceStartFragment builds
 * the named fragment through the fragment factory, passes on the preference extras and sets the
 * caller as target. It then sends preference and about screens through startPreferenceFragment,
 * and anything else into the dialog container on the back stack. onPreferenceDisplayDialog builds
 * keyed dialogs for storage and bitrate preferences and defers the rest to the base class. The
 * first screen shown is MainSettingsFragment.
 */
package app.listeners

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.leanback.preference.LeanbackSettingsFragmentCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import app.settings.dialog.BitrateDialogFragment

import pl.seltavan.R
import pl.seltavan.config.prefs.BitratePreference
import pl.seltavan.config.prefs.StorageChooserPreference
import pl.seltavan.dialog.StoragePreferenceDialog
import pl.seltavan.tv.prefs.LeanbackAboutFragment

/**
 * Routes preference clicks. Fragment preferences open through startPreferenceFragment() or the dialog container, and
 * storage and bitrate preferences open their own dialogs.
 */
class LeanbackPreferenceCallbacks : LeanbackSettingsFragmentCompat()
{
  override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean
  {
    val factory  = parentFragmentManager.fragmentFactory
    // Both the class loader and pref.fragment are force-unwrapped, so a preference without a
    // fragment class name throws NullPointerException here.
    val fragment = factory.instantiate(LeanbackPreferenceCallbacks::class.java.classLoader!!, pref.fragment!!)
      .also {
        it.arguments = pref.extras
        it.setTargetFragment(caller, 0)
      }

    // Preference fragments and the about screen go through startPreferenceFragment(). Everything else goes into the
    // dialog container.
    when(fragment)
    {
      is PreferenceFragmentCompat,
      is LeanbackAboutFragment -> startPreferenceFragment(fragment)
      else                     -> childFragmentManager.beginTransaction().let { transaction ->
                                    val fragment1: Fragment? = childFragmentManager.findFragmentByTag(
                                      "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT")

                                    // A visible fragment found under the leanback preference tag
                                    // is hidden before the new one is placed.
                                    if(fragment1 != null && !fragment1.isHidden)
                                      transaction.hide(fragment1)

                                    with(transaction) {
                                      add(R.id.settings_dialog_container, fragment, null)
                                      // The back stack entry lets Back remove the added fragment,
                                      // and popping it also reverses the hide of the earlier one
                                      // in the same transaction.
                                      addToBackStack(null)
                                      commit()
                                    }
                                  }
    }

    // Returns true on every path, so the click always counts as handled.
    return true
  }

  @SuppressLint("NewApi")
  override fun onPreferenceDisplayDialog(caller: PreferenceFragmentCompat, pref: Preference): Boolean
  {
    // Stays true for the two custom dialogs; only the fallback branch can change it.
    var handled = true

    when(pref)
    {
      is StorageChooserPreference  -> Bundle().also { args ->
        args.putString("key", pref.key)

        // The preference key travels in the arguments under "key", and the caller is set as target
        // before the dialog is started.
        StoragePreferenceDialog().also { dialog ->
          dialog.arguments = args
          dialog.setTargetFragment(caller, 0)

          startPreferenceFragment(dialog)
        }
      }
      is BitratePreference         -> Bundle().also { args ->
        args.putString("key", pref.key)

        BitrateDialogFragment().also { dialog ->
          dialog.arguments = args
          dialog.setTargetFragment(caller, 0)

          startPreferenceFragment(dialog)
        }
      }
      else                         -> handled = super.onPreferenceDisplayDialog(caller, pref)
    }

    return handled
  }

  /**
   * Returns true without opening anything, so clicks on nested PreferenceScreens show nothing from
   * here.
   */
  override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat, pref: PreferenceScreen): Boolean
  {
    return true
  }

  /**
   * Supplies the root screen when the settings host first starts.
   */
  override fun onPreferenceStartInitialScreen()
  {
    startPreferenceFragment(MainSettingsFragment())
  }
}
