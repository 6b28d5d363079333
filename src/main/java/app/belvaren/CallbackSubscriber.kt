/*
 * Runs when a coroutine started with a downstream subscriber finishes, and passes the outcome to
 * that subscriber. On success it swaps the downstream's stored value for DISPOSED, calls c() on
 * its a field once, then disposes the value it replaced. On failure, an error that a(e) does not
 * take is passed to e8.c_2.j instead.
 */
package app.belvaren

import g8.f_2

internal class CallbackSubscriber(
    parentContext: f_2,
    private val subscriber: e7.b_2
) : u8.a_2<Unit>(parentContext, true) {
    override fun S(value: Unit) {
        try {
            // this checks if the downstream has been disposed
            val resource = subscriber as m7.a_2.a_3

            if (resource.get() == i7.c_2.DISPOSED) {
                return
            }

            // getAndSet is atomic, so if two paths race, only the one that reads a value other
            // than DISPOSED goes on.
            val theRest = resource.getAndSet(i7.c_2.DISPOSED)
            if (theRest == i7.c_2.DISPOSED) {
                // the field has been already disposed
                // externally in the meantime, return
                return
            }
            try {
                resource.a.c()
            } finally {
                // The value replaced can be null when nothing was ever stored.
                if (theRest != null) {
                    theRest.k()
                }
            }

        } catch (throwable: Throwable) {
            e8.c_2.j(throwable, b)
        }
    }

    override fun Q(e: Throwable, forceOnError: Boolean) {
        try {
            val exceptionReported = (subscriber as m7.a_2.a_3).a(e)
            if (!exceptionReported) {
                e8.c_2.j(e, b)
            }
        } catch (throwable: Throwable) {
            e8.c_2.j(throwable, b)
        }
    }
}
