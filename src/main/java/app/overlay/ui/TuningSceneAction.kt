/*
 * Switches the overlay to its tuning panel with animated transitions and then fills it with the
 * given groups. Every step runs on the fragment passed as receiver. It differs from
 * TuningSceneImmediateAction only in passing bottomTransition and topTransition instead of calling
 * scene2.a().
 */
package app.overlay.ui

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.h_2
import kotlin.jvm.internal.FunctionReferenceImpl
import pl.seltavan.OverlayFragment
import tuning.TuningGroupAdapter

class TuningSceneAction(receiver: Any?) : (Array<TuningGroupAdapter.SelectionGroup>) -> Unit,
    FunctionReferenceImpl(1, receiver, OverlayFragment::class.java,
        "showTuningScene", "showTuningScene([Lpl/seltavan/tuning/TuningAdapter\$Group;)V", 0) {
    override fun invoke(tuningGroups: Array<TuningGroupAdapter.SelectionGroup>): Unit = (receiver as OverlayFragment).run {
        panel = OverlayFragment.OverlayPanel.TUNING
        h_2.b(scene2.c)
        h_2.d(scene2, bottomTransition)
        h_2.a(binding.d as ConstraintLayout, topTransition)
        (binding.d as ConstraintLayout).visibility = View.GONE
        scheduleShow()

        // Groups are applied only after the panel and scene state are set.
        setupTuning(tuningGroups)
    }
}
