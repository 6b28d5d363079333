package runtime.support

import java.io.Serializable

/**
 * Base class for lambdas representation.
 */
abstract class FunctionBase<out R>(override val arity: Int) : Arity<R>, Serializable {
    /**
     * Serializable, so instances can go through Java serialization. The text form comes from
     * Reflection.
     */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
