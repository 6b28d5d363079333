/*
 * Disposes the wrapped Rx subscription whenever invoked, ignoring the cause it is given.
 */
package app.belvaren

import io.reactivex.rxjava3.disposables.Disposable

class CancelOnErrorFunction(private val subscription: Disposable) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        subscription.dispose()
    }
}
