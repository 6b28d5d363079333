/*
 * Resumes a suspended coroutine from a MaybeObserver: a success resumes it with the value, an
 * empty completion with null, and an error with the exception. Cancelling the coroutine disposes
 * the Rx subscription through CancelOnErrorFunction.
 */
package app.belvaren

import io.reactivex.rxjava3.core.MaybeObserver
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ContinuationSubscriber(private val continuation: CancellableContinuation<Any?>) : MaybeObserver<Any> {
    override fun onSubscribe(d: Disposable) {
        continuation.invokeOnCancellation(CancelOnErrorFunction(d))
    }

    override fun onError(e: Throwable) {
        continuation.resumeWithException(e)
    }

    override fun onComplete() {
        continuation.resume(null)
    }

    override fun onSuccess(value: Any) {
        continuation.resume(value)
    }
}
