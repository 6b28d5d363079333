/*
 * Marks one throwable as suppressed by another, using Throwable.addSuppressed found by reflection,
 * and supplies ThreadRandom as the RandomSource. The lookup runs once, when the nested holder's
 * companion is first used. addSuppressed does nothing when the lookup finds no matching method.
 */
package belrovio

import random.RandomSource
import random.ThreadRandom
import java.lang.reflect.Method

internal open class ThrowableSuppressor {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // A null here means no single-Throwable addSuppressed method was found.
        if (AddSuppressedHolder.addSuppressedMethod == null) return
        AddSuppressedHolder.addSuppressedMethod.invoke(cause, exception)
    }

    open fun newProvider(): RandomSource {
        return ThreadRandom()
    }

    /**
     * Holds the reflective lookups; initialized on first use.
     */
    private class AddSuppressedHolder {

        companion object {

            val addSuppressedMethod: Method?

            init {
                val throwableMethods = Throwable::class.java.methods
                addSuppressedMethod = throwableMethods.find { method ->
                    method.name == "addSuppressed" && method.parameterTypes.singleOrNull() == Throwable::class.java
                }
                // getSuppressed is looked up as well, though the result is not kept
                throwableMethods.find { method -> method.name == "getSuppressed" }
            }
        }
    }
}
