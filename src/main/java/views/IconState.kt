package views

import android.view.View

/**
 * Shows the icon of a two-state button (its drawable's state_activated); forceState jumps to the
 * new icon instead of running the drawable's transition.
 */
fun View.setIconState(state: Boolean, forceState: Boolean = false) {
    isActivated = state
    if (forceState) jumpDrawablesToCurrentState()
}
