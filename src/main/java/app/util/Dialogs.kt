package app.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows the dialog under [tag] unless one with that tag is already shown. Errors and warnings can
 * arrive after the activity saved its state, so the transaction allows state loss.
 */
fun DialogFragment.showDialog(fragmentManager: FragmentManager, tag: String?) {
    if (fragmentManager.findFragmentByTag(tag) != null) return
    fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
}
