package reactive

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * A state stream: each subscriber receives the latest emitted value first, then every change.
 */
class StateSubject<T : Any> private constructor() : Observable<T>() {
    private val subject = BehaviorSubject.create<T>()

    fun emit(value: T) = subject.onNext(value)

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)

    companion object {
        fun <T : Any> create() = StateSubject<T>()
    }
}
