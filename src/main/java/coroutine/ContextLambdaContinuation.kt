/*
 * Fixes the arity of two-argument suspend lambdas that use a context at 2, and picks their string
 * form by whether a completion is set.
 */
package coroutine

import kotlin.coroutines.Continuation
import runtime.functions.ArityFunction
import runtime.functions.LambdaReflection

/**
 * Base class for suspend lambdas of arity 2 that use a context.
 */
public abstract class ContextLambdaContinuation(completion: Continuation<Any?>?) :
        IntrinsicContinuation(completion), ArityFunction {

    final override val arity: Int get() = 2

    /**
     * With no completion, the lambda reflection renderer formats this instance; otherwise the
     * coroutine's own string is used.
     */
    final override fun toString(): String =
            if (completion == null) {
                LambdaReflection.renderer.renderLambdaToString(this)
            } else {
                super.toString()
            }
}
