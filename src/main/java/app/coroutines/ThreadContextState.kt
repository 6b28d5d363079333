package app.coroutines

import n9.g1_2
import x8.f_2

/**
 * Old values of the thread context elements updated by [updateThreadContext],
 * used by [restoreThreadContext].
 */
internal class ThreadContextState(
    /**
     * Context for which this state was created.
     */
    @JvmField val context: f_2,
    size: Int
) {
    /**
     * Number of elements recorded so far.
     */
    @JvmField var index = 0

    /**
     * Old values of the elements.
     */
    @JvmField val values: Array<Any?> = arrayOfNulls<Any?>(size)

    /**
     * The updated elements.
     */
    @JvmField val elements: Array<g1_2<Any?>?> = arrayOfNulls<g1_2<Any?>?>(size)
}
