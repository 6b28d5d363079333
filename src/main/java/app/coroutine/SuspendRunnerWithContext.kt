/*
 * Runs a suspending receiver block once, stepping through label the same way SuspendRunner does.
 * The coroutine context is handed to the superclass along with the completion continuation.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Like [SuspendRunner], but bound to an explicit [CoroutineContext]. */
@Suppress("UNCHECKED_CAST")
class SuspendRunnerWithContext(
    completion: Continuation<*>,
    context: CoroutineContext,
    private val block: suspend Any?.() -> Any?,
    private val receiver: Any?
) : z8.c_2(completion as Continuation<Any?>, context) {
    private var label = 0

    /**
     * At label 0 the block starts with this object as its continuation. At label 1 its outcome is
     * returned or rethrown, and any later call throws.
     */
    override fun j(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
