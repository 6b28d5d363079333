/*
 * An Rx Cancellable that cancels the wrapped coroutine Job when it is called.
 */
package app.belvaren

import io.reactivex.rxjava3.functions.Cancellable
import kotlinx.coroutines.Job

class SubscriptionCancellable(private val job: Job): Cancellable {
    override fun cancel() {
        job.cancel()
    }
}
