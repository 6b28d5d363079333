/*
 * Suspends until a SingleSource emits, returning its value or throwing its error. The subscription
 * is made inside suspendCancellableCoroutine, and onSubscribe registers CancelOnErrorFunction so
 * that cancelling the waiting coroutine disposes the Rx subscription.
 */
package app.belvaren

import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun <T: Any> SingleSource<T>.awaitPublisher(): T = suspendCancellableCoroutine { continuation ->
    subscribe(object : SingleObserver<T> {
        override fun onSubscribe(d: Disposable) {
            continuation.invokeOnCancellation(CancelOnErrorFunction(d))
        }

        override fun onError(e: Throwable) {
            continuation.resumeWithException(e)
        }

        override fun onSuccess(value: T) {
            continuation.resume(value)
        }
    })
}
