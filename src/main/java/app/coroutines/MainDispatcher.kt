/*
 * Base for main-thread coroutine dispatchers, and one that can name itself by identity against the
 * loaded main dispatcher.
 */
package app.coroutines

import app.coroutines.internal.MainDispatcherLoader
import kotlinx.coroutines.CoroutineDispatcher

abstract class MainDispatcher : CoroutineDispatcher() {

    abstract fun immediate():MainDispatcher

    /**
     * Falls back to the class simple name and a hex identity when the dispatcher is neither main
     * nor its immediate variant.
     */
    override fun toString(): String = dispatcherName() ?: "${javaClass.simpleName}@${hexAddress(this)}"

    fun dispatcherName(): String? {
        val main = MainDispatcherLoader.dispatcher
        return when {
            this === main -> "Dispatchers.Main"
            // the main dispatcher may not provide an immediate variant
            this === try { main.immediate() } catch (e: UnsupportedOperationException) { null } -> "Dispatchers.Main.immediate"
            else -> null
        }
    }
}
