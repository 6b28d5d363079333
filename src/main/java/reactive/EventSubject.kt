package reactive

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * A stream of events: subscribers receive only what is emitted after they subscribe.
 */
class EventSubject<T : Any> : Observable<T>() {
    private val subject = PublishSubject.create<T>()

    fun emit(value: T) = subject.onNext(value)

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)
}
