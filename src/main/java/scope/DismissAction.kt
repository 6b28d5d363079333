/*
 * Removes the fragment from its parent manager only while it is still added, and commits even
 * after state has been saved.
 */
package scope

class DismissAction(
  private val fragment: ScopeFragment
) : () -> Unit {

  override fun invoke() {
    if (fragment.isAdded) {
      fragment.parentFragmentManager
        .beginTransaction()
        .remove(fragment)
        .commitAllowingStateLoss()
    }
  }
}
