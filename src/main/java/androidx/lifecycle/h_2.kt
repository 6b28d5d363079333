/*
 * Hand-built two-argument suspend lambda. create and invoke copy f into a fresh instance and store
 * the scope argument in e. invokeSuspend then runs once, without suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.lifecycle

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Registers [f] as an observer of its lifecycle once that lifecycle is at least initialized,
 * otherwise cancels the launching scope.
 */
@Suppress("UNCHECKED_CAST")
class h_2(
  @JvmField val f: LifecycleCoroutineScopeImpl,
  completion: Continuation<*>?
): SuspendLambda(2, completion as Continuation<Any?>?), (CoroutineScope, Continuation<Unit>) -> Any?
{
  @JvmField var e: Any? = null

  /**
   * Runs the new instance at once with p2 as its completion and returns Unit, so the caller never
   * sees a suspension marker.
   */
  override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any?
  {
    val lambda = h_2(this.f, p2)
    lambda.e = p1
    lambda.invokeSuspend(Result.success(Unit))
    return Unit
  }

  override fun invokeSuspend(result: Result<Any?>): Any?
  {
    val scope = this.e as CoroutineScope

    // The cast to LifecycleRegistry is required to read currentState. DESTROYED is the only state
    // ordered below INITIALIZED, so a destroyed lifecycle cancels the scope's job instead of
    // adding the observer.
    if((this.f.lifecycle as LifecycleRegistry).currentState >= Lifecycle.State.INITIALIZED)
      this.f.lifecycle.addObserver(this.f)
    else
      scope.coroutineContext.cancel()

    return Unit
  }

  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>
  {
    val result = h_2(this.f, completion)
    result.e = value
    return result
  }
}
