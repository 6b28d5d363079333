package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base class for restricted suspension coroutines, which always run in the empty context.
 */
public abstract class RestrictedContinuation(completion: Continuation<Any?>?) : CoroutineImpl(completion) {

    /**
     * A null completion skips this check, and context is always empty anyway, so any completion
     * with another context is rejected here.
     */
    init {
        if (completion != null) {
            require(completion.context == EmptyCoroutineContext) {
                "Coroutines with restricted suspension must have EmptyCoroutineContext"
            }
        }
    }

    final override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
