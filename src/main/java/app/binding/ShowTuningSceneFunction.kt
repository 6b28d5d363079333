/*
 * Wraps a call on an OverlayFragment receiver: g casts its argument to a ControlGroup array,
 * switches the receiver to the tuning scene and returns Unit.
 */
package app.binding

import android.view.View
import n1.e0_2
import pl.seltavan.OverlayFragment
import tuning.TuningGroupAdapter

class ShowTuningSceneFunction(receiver: Any?) : f9.g_2(receiver, OverlayFragment::class.java, "showTuningSceneImmediate", "showTuningSceneImmediate([Lpl/seltavan/tuning/TuningAdapter\$Group;)V"), e9.l_2 {
    override fun g(p1: Any?): Any {
        // Unchecked cast: an argument that is not a ControlGroup array throws ClassCastException
        // here.
        val groups = p1 as Array<TuningGroupAdapter.ControlGroup>
        val receiver = b as OverlayFragment
        receiver.sceneState = 2
        e0_2.b(receiver.tuningScene.c)
        receiver.tuningScene.a()
        receiver.binding.topContent.setVisibility(View.GONE)
        receiver.scheduleSceneUpdate()
        receiver.setupTuningScene(groups)
        return Unit
    }
}
