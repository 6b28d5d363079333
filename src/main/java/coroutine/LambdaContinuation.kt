/*
 * Fixes restricted two-argument suspension lambdas at arity 2 and picks their string form by
 * whether a completion is set.
 */
package coroutine

import kotlin.coroutines.Continuation
import runtime.functions.ArityFunction
import runtime.functions.LambdaReflection

/**
 * Base class for restricted suspension lambdas of arity 2.
 */
public abstract class LambdaContinuation(completion: Continuation<Any?>?) :
        RestrictedContinuation(completion), ArityFunction {

    final override val arity: Int get() = 2

    /**
     * With no completion, the reflection renderer formats the lambda.
     */
    final override fun toString(): String =
            if (completion == null) {
                LambdaReflection.renderer.renderLambdaToString(this)
            } else {
                super.toString()
            }
}
