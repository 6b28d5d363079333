package app.binding

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.analytics.LutImportErrorDialog
import pl.seltavan.OverlayFragment

class LutErrorHandler(val fragment: OverlayFragment) : x8.a_2(n9.u_2.a_2.a), n9.u_2 {
    override fun i0(exception: Throwable) {
        // The failure is logged before the dialog is shown.
        Timber.e(exception)

        val fm = fragment.childFragmentManager
        val ft = androidx.fragment.app.a_2(fm)

        val dialogFragment: Fragment = LutImportErrorDialog()
        val bundle = Bundle()
        // The dialog reads the throwable back from its arguments under the key "exception".
        bundle.putSerializable("exception", exception)
        dialogFragment.arguments = bundle
        ft.d(0, dialogFragment, "LUT Error Dialog", 1)
        ft.h()
    }
}
