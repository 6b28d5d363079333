/*
 * Turns native control-change callbacks into producer items, pairing each event with its payload
 * decoded by the control's value converter.
 */
package tuning

import pl.seltavan.jni.ControlListener
import pl.seltavan.jni.ControlListener.ControlChange

class ChangeEventForwarder(
    private val producer: e7.k_2<Pair<ControlChange, Short>>,
    private val control: TunableControl
) : ControlListener {

    override fun onControlChange(changeEvent: ControlChange, data: ByteArray) {
        (producer as o7.b_2.a_2).c(changeEvent to control.valueConverter.decode(data))
    }
}
