package app.coroutines

import n9.g1_2
import x8.f_2

// Folds a context to its first thread context element
internal val FindElement: (g1_2<*>?, f_2.a_2) -> g1_2<*>? = { result, element ->
    result ?: (element as? g1_2<*>)
}
