package app.belvaren

import g8.f_2
import u8.y_2

/**
 * Starts a coroutine for each subscriber; cancelling the emitter cancels the coroutine.
 */
internal class SubscribeAction(
    private val source: y_2,
    private val scheduler: f_2,
    private val observer: suspend y_2.() -> Unit
) : e7.d_2 {

    override fun a(downstream: e7.b_2) {
        val newContext = u8.t_2.a(source, scheduler)
        val subscriber = CallbackSubscriber(newContext, downstream)
        val handle = CancelHandle(subscriber)
        // The handle is attached before the coroutine is launched, so a dispose arriving during
        // startup still cancels it.
        i7.c_2.d(downstream as m7.a_2.a_3, i7.a_2(handle))
        subscriber.U(1, subscriber, observer)
    }
}
