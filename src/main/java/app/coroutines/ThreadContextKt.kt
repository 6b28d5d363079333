package app.coroutines

import g5.j0_2
import n9.g1_2
import x8.f_2

/**
 * Marker for a context with no thread context elements; restoring it does nothing.
 */
@JvmField
internal val NO_THREAD_ELEMENTS = j0_2("NO_THREAD_ELEMENTS")

/**
 * Restores the thread context elements of [context] to the values saved in [oldState]
 * by a previous [updateThreadContext] call.
 */
internal fun restoreThreadContext(context: f_2, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    if (oldState is ThreadContextState) {
        // Restore in reverse order of the update
        for (i in oldState.elements.indices.reversed()) {
            oldState.elements[i]!!.J(oldState.values[i])
        }
    } else {
        // With a single element, the state is that element's old value, so the element is looked
        // up again.
        @Suppress("UNCHECKED_CAST")
        (context.r(null, FindElement) as g1_2<Any?>).J(oldState)
    }
}

/**
 * Updates the thread context elements of [context] and returns the state
 * that [restoreThreadContext] needs to restore them.
 */
@Suppress("UNCHECKED_CAST")
internal fun updateThreadContext(context: f_2, oldState: Any?): Any? {
    // A null oldState triggers a fresh count: 0, the single element itself, or the number of
    // elements.
    val oldStateEx = oldState ?: context.r(0, CountElements)!!
    // The context has no thread context elements
    if (oldStateEx === 0) return NO_THREAD_ELEMENTS
    // An Int here means several elements, and each one's old value is recorded in an array of that
    // size.
    return when (oldStateEx) {
        is Int ->
            context.r(ThreadContextState(context, oldStateEx), AppendElement)
        else ->
            (oldStateEx as g1_2<Any?>).p(context)
    }
}
