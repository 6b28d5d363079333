package app.coroutines

import n9.g1_2
import x8.f_2

// Updates each thread context element and records its old value in the state
internal val AppendElement: (ThreadContextState, f_2.a_2) -> ThreadContextState = { state, element ->
    if (element is g1_2<*>) {
        @Suppress("UNCHECKED_CAST")
        element as g1_2<Any?>
        // p applies the context's value and returns the value to restore later.
        val oldValue = element.p(state.context)
        state.values[state.index] = oldValue
        state.elements[state.index] = element
        // Advances only for thread context elements, filling arrays sized by CountElements.
        state.index++
    }
    state
}
