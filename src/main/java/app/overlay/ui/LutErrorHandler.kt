/*
 * Handles coroutine failures by logging the exception and then showing LutImportReportDialog. The
 * Throwable is passed as the serializable "exception" argument, and the dialog is added with the
 * tag "LUT Error Dialog" through b_2 built from overlay.x().
 */
package app.overlay.ui

import android.os.Bundle
import androidx.fragment.app.b_2
import app.diagnostics.LutImportReportDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import logging.AppLog
import pl.seltavan.OverlayFragment

/**
 * The context key comes from the caller, so this element replaces any other element under that key
 * in a combined context.
 */
class LutErrorHandler(
    key: CoroutineContext.Key<*>,
    val overlay: OverlayFragment
) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        AppLog.error(exception)
        b_2(overlay.x()).apply {
            f(
                0,
                LutImportReportDialog().apply { y0(Bundle().apply { putSerializable("exception", exception) }) },
                "LUT Error Dialog", 1
            )
            i()
        }
    }
}
