/*
 * A coroutine that reports its own outcome to an RxJava CompletableEmitter: normal completion
 * calls onComplete, and cancellation or failure goes through tryOnError. An error the emitter does
 * not accept, or an exception thrown by the emitter, goes to RxJavaPlugins.onError. If that throws
 * as well, it goes to the coroutine exception handler of this coroutine's context. A
 * CancellationException never goes past the emitter.
 */
package app.belvaren

import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * The false and true arguments are AbstractCoroutine's initParentJob and active flags: the
 * coroutine is created active, and attaching it to the parent job is left to whoever starts it.
 */
@OptIn(InternalCoroutinesApi::class)
class ContinuationCancelHandler(
    parentContext: CoroutineContext,
    private val subscriber: CompletableEmitter
) : AbstractCoroutine<Unit>(parentContext, false, true) {

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        try {
            // tryOnError returns false when the emitter is already disposed or terminated, so the
            // error falls through to the plugin path below.
            if (subscriber.tryOnError(cause)) {
                return
            }
        } catch (e: Throwable) {
            // An exception thrown by the emitter is kept as suppressed on the original cause,
            // which is then reported as if the emitter had refused it.
            cause.addSuppressed(e)
        }
        // The emitter did not accept the error: hand it to the Rx plugins, then to the coroutine handler
        if (cause !is CancellationException) {
            try {
                RxJavaPlugins.onError(cause)
            } catch (e: Throwable) {
                cause.addSuppressed(e)
                handleCoroutineException(context, cause)
            }
        }
    }

    override fun onCompleted(value: Unit) {
        try {
            subscriber.onComplete()
        } catch (e: Throwable) {
            // A CancellationException thrown by onComplete is dropped; any other exception follows
            // the same plugin-then-coroutine-handler chain as onCancelled.
            if (e !is CancellationException) {
                try {
                    RxJavaPlugins.onError(e)
                } catch (e2: Throwable) {
                    e.addSuppressed(e2)
                    handleCoroutineException(context, e)
                }
            }
        }
    }
}
