/*
 * Turns device control-change callbacks into Rx emissions: each raw payload is decoded with the
 * owner's accessor converter and then emitted together with its change type.
 */
package tuning

import io.reactivex.rxjava3.core.ObservableEmitter
import pl.seltavan.jni.ControlChangeListener
import pl.seltavan.jni.ControlChangeListener.ControlChangeType

class ChangeForwarder(
	private val subject: ObservableEmitter<Pair<ControlChangeType, Short>>,
	private val owner: TunableControl
) : ControlChangeListener {
	override fun onControlChanged(changeEvent: ControlChangeType, data: ByteArray) {
		val value = owner.accessor.converter.decode(data)
		subject.onNext(Pair(changeEvent, value))
	}
}
