/*
 * Coroutine exception handler keyed by CoroutineExceptionHandler, so putting it in a context
 * replaces any other handler there; for an uncaught exception it logs the error and adds a
 * LutImportErrorDialog to the fragment's child fragment manager, with the exception in the
 * dialog's arguments.
 */
package app.binding

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.analytics.LutImportErrorDialog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import pl.seltavan.OverlayFragment
import timber.log.Timber

class LutErrorHandler(val fragment: OverlayFragment) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.e(exception)

        val fm = fragment.childFragmentManager
        val ft = fm.beginTransaction()

        val dialogFragment: Fragment = LutImportErrorDialog()
        val bundle = Bundle()
        bundle.putSerializable("exception", exception)
        dialogFragment.arguments = bundle
        ft.add(dialogFragment, "LUT Error Dialog")
        // commitAllowingStateLoss adds the dialog even after the fragment's state was saved, where
        // commit would throw, at the cost of the dialog possibly being lost on restore.
        ft.commitAllowingStateLoss()
    }
}
