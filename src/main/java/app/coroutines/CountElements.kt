package app.coroutines

import n9.g1_2
import x8.f_2

// Folds a context to its only thread context element, or to the number of such elements
internal val CountElements: (Any?, f_2.a_2) -> Any? = { countOrElement, element ->
    when (element) {
        is g1_2<*> -> {
            // A held element counts as 1, so the second element makes the count 2.
            val prevCount = countOrElement as? Int ?: 1
            if (prevCount == 0) element else prevCount + 1
        }
        else -> countOrElement
    }
}
