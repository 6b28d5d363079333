/*
 * Fills event parameters for a failed UVC control call: the control, the failing method, the error
 * code as text, and whether the control is async.
 */
package app.analytics

import pl.seltavan.jni.UvcControl
import com.google.firebase.analytics.ktx.ParametersBuilder
import pl.seltavan.jni.UVCException

class UvcErrorLogger(private val control: UvcControl, private val methodName: String, private val error: UVCException) : (ParametersBuilder) -> Unit {
    override fun invoke(it: ParametersBuilder) {
        it.param("selector_name", control.name)
        it.param("methodName", methodName)
        it.param("error_code", error.errorCode.toString())
        it.param("async", control.isAsync().toString())
    }
}
