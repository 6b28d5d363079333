/*
 * Wraps a continuation: results pass through e_2.u and resume delegate, directly in X, or through
 * y.m with j4.d.o in g.
 */
package app.coroutines

import d4.e_2
import n9.a_2
import n9.y
import x8.f_2

internal open class DispatchedContinuation<in T>(
    context: f_2,
    @JvmField val delegate: x8.d<T>
) :
    a_2<T>(context, true, true),
    z8.d {

    override fun g(state: Any?) {
        y.m(j4.d.o(delegate), e_2.u(state), null)
    }

    final override fun F(): Boolean = true

    override fun X(state: Any?) {
        delegate.f(e_2.u(state))
    }

    final override fun c(): z8.d? = delegate as? z8.d
}
