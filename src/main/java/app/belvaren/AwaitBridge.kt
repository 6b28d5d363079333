package app.belvaren

import e7.p_2
import e7.r_2
import e7.t_2
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the single source emits, resuming with its value or its error.
 * Cancelling the coroutine disposes the subscription.
 */
suspend fun <T: Any> t_2<T>.await(): T =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        val cont = u8.h_2<T>(uCont.intercepted(), 1)
        // The value and error callbacks resume the same continuation, so the source must call at
        // most one of them per subscription.
        cont.t()
        (this as p_2<T>).c(object : r_2<T> {
            override fun a(error: Throwable) = cont.resumeWithException(error)
            override fun b(disposable: g7.c_2) {
                cont.b { disposable.k() }
            }
            override fun d(value: T) = cont.resume(value)
        })
        // The block returns either an already delivered value or the suspension marker, as
        // suspendCoroutineUninterceptedOrReturn requires.
        cont.p()
    }
