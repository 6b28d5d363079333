/*
 * Holds the coroutine context for continuations, taken either from an explicit argument or from
 * the completion. Once done, it hands any intercepted continuation back to the context's
 * interceptor, after which the intercepted slot holds ReleasedContinuation.
 */
package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Transient

/**
 * Base class for all coroutines that use context.
 */
public abstract class IntrinsicContinuation : CoroutineImpl {

    private val contextValue: CoroutineContext?

    constructor(completion: Continuation<Any?>?, contextValue: CoroutineContext?) : super(completion) {
        this.contextValue = contextValue
    }

    /**
     * A null completion leaves the context null, so reading context then throws.
     */
    constructor(completion: Continuation<Any?>?) : super(completion) {
        this.contextValue = completion?.context
    }

    @Transient
    private var intercepted: Continuation<Any?>? = null

    final override val context: CoroutineContext
        get() = contextValue!!

    final override fun releaseIntercepted() {
        val intercepted = intercepted
        // A continuation that is its own intercepted value is not passed to the interceptor.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = ReleasedContinuation
    }
}
