/*
 * Serializable base for lambdas that carry their arity, rendering toString through Reflection.
 */
package runtime.functions

import java.io.Serializable

public abstract class LambdaBase<out R>(override val arity: Int) : ArityFunction<R>, Serializable {

    override fun toString(): String = Reflection.renderLambdaToString(this)
}
