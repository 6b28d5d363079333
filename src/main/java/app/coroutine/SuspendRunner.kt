/*
 * Wraps a suspending receiver block as a continuation, with a two-step state machine kept in
 * label.
 */
package app.coroutine

import kotlin.coroutines.Continuation

/** Runs [block] on [receiver] when first resumed; the next resumption hands back the block's result. */
@Suppress("UNCHECKED_CAST")
class SuspendRunner(
    completion: Continuation<*>,
    private val block: suspend Any?.() -> Any?,
    private val receiver: Any?
) : z8.g_2(completion as Continuation<Any?>) {
    private var label = 0

    override fun j(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                // A failure passed into the first resumption is rethrown here, so the block never
                // starts.
                result.getOrThrow()
                (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)
            }
            1 -> {
                label = 2
                // Moving label to 2 makes any further resumption throw.
                result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
