/*
 * Invoked with an array of TuningAdapter.Group, it switches its bound OverlayFragment to scene 2,
 * passes the scenes, top bar and transitions to e0_2, hides the top bar, then installs the groups.
 */
package app.binding

import android.view.View
import n1.e0_2
import pl.seltavan.OverlayFragment
import tuning.TuningAdapter

// Bound reference to OverlayFragment.showTuningScene
internal class ShowTuningSceneRef(receiver: Any) : f9.g_2(
    receiver, OverlayFragment::class.java, "showTuningScene", "showTuningScene([Lpl/seltavan/tuning/TuningAdapter\$Group;)V"
), e9.l_2 {
    override fun g(o: Any?): Any? {
        @Suppress("UNCHECKED_CAST")
        val groups = o as Array<TuningAdapter.Group>
        val fragment = b as OverlayFragment
        fragment.currentScene = 2
        e0_2.b(fragment.scene2.c)
        e0_2.d(fragment.scene2, fragment.bottomTransition)
        e0_2.a(fragment.binding.topBar, fragment.topTransition)
        fragment.binding.topBar.visibility = View.GONE
        // onSceneChanged runs only after currentScene is 2 and the top bar is hidden, and before
        // the groups are set.
        fragment.onSceneChanged()
        fragment.setTuningGroups(groups)
        return Unit
    }
}
