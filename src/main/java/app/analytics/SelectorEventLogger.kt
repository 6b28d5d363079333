/*
 * Fills event parameters that describe a UVC control and, when one is given, its value range.
 */
package app.analytics

import pl.seltavan.jni.UvcControl
import com.google.firebase.analytics.ktx.ParametersBuilder

class SelectorEventLogger(private val control: UvcControl, private val range: IntProgression?) : Function1<ParametersBuilder, Unit> {
    override fun invoke(bundle: ParametersBuilder) {
        bundle.param("selector_name", control.name)
        bundle.param("async", control.isAsync().toString())
        range?.let {
            // An IntProgression prints as, for example, "0..10" or "0..10 step 2".
            bundle.param("range", it.toString())
        }
    }
}
