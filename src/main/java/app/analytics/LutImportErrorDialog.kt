package app.analytics

import android.app.Dialog
import android.content.DialogInterface
import androidx.fragment.app.l_2
import pl.seltavan.R

class LutImportErrorDialog : l_2(), DialogInterface.OnClickListener {

  companion object;

  /**
   * Null when no "exception" argument was set.
   */
  private val exception: Throwable? by lazy {
    arguments?.getSerializable("exception") as Throwable?
  }

  override fun o(): Dialog {
    val dialog = androidx.appcompat.app.d.a_2(requireContext())
    dialog.e(android.R.string.ok, this@LutImportErrorDialog)

    // Covers both a missing exception and one without a message.
    val exceptionMessage = exception?.message ?: "Unknown error"

    // The raw resource is a format string; its single placeholder takes the error message.
    val report = String.format(
      resources.openRawResource(R.raw.report_lut_import).bufferedReader()
        .use { it.readText() }, exceptionMessage
    )
    val messageAsSpanned =
      android.support.v4.media.a_2.i(requireContext()).w(report)
    dialog.a.g = messageAsSpanned

    return dialog.a()
  }

  override fun onClick(dialog: DialogInterface, which: Int) {}

}
